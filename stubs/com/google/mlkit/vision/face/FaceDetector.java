// Stand-in for ML Kit face detection (not available here): one face for a picture that is not one flat
// colour, with every landmark (when LANDMARK_MODE_ALL) at fixed fractions of the picture's width and
// height; no face for a flat picture. The result comes through a completed Task.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.PointF;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    private static final int[] TYPES = {
        FaceLandmark.MOUTH_BOTTOM, FaceLandmark.LEFT_CHEEK, FaceLandmark.LEFT_EAR, FaceLandmark.LEFT_EYE,
        FaceLandmark.MOUTH_LEFT, FaceLandmark.NOSE_BASE, FaceLandmark.RIGHT_CHEEK, FaceLandmark.RIGHT_EAR,
        FaceLandmark.RIGHT_EYE, FaceLandmark.MOUTH_RIGHT
    };
    private static final float[][] AT = {
        {0.50f, 0.75f}, {0.30f, 0.55f}, {0.15f, 0.45f}, {0.35f, 0.40f}, {0.40f, 0.70f},
        {0.50f, 0.58f}, {0.70f, 0.55f}, {0.85f, 0.45f}, {0.65f, 0.40f}, {0.60f, 0.70f}
    };
    private static final int GRID = 32;
    private static final int TOLERANCE = 8;

    private final int landmarkMode;

    FaceDetector(int landmarkMode) { this.landmarkMode = landmarkMode; }

    public Task<List<Face>> process(InputImage image) {
        Bitmap bitmap = image.getBitmap();
        List<Face> faces = new ArrayList<>();
        if (!isFlat(bitmap)) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            List<FaceLandmark> landmarks = new ArrayList<>();
            if (landmarkMode == FaceDetectorOptions.LANDMARK_MODE_ALL) {
                for (int i = 0; i < TYPES.length; i++) {
                    landmarks.add(new FaceLandmark(TYPES[i], new PointF(AT[i][0] * w, AT[i][1] * h)));
                }
            }
            faces.add(new Face(landmarks));
        }
        return Tasks.forResult(faces);
    }

    private static boolean isFlat(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int first = bitmap.getPixel(0, 0);
        for (int i = 0; i < GRID; i++) {
            for (int j = 0; j < GRID; j++) {
                int pixel = bitmap.getPixel(i * (w - 1) / (GRID - 1), j * (h - 1) / (GRID - 1));
                for (int shift = 0; shift <= 16; shift += 8) {
                    if (Math.abs(((pixel >> shift) & 0xff) - ((first >> shift) & 0xff)) > TOLERANCE) return false;
                }
            }
        }
        return true;
    }
}
