// Stand-in for ML Kit face detection (not available here): a detected face.
package com.google.mlkit.vision.face;

import java.util.List;

public class Face {
    private final List<FaceLandmark> landmarks;

    Face(List<FaceLandmark> landmarks) { this.landmarks = landmarks; }

    public FaceLandmark getLandmark(int landmarkType) {
        for (FaceLandmark landmark : landmarks) if (landmark.getLandmarkType() == landmarkType) return landmark;
        return null;
    }
}
