// Stand-in for ML Kit face detection (not available here): the detector factory.
package com.google.mlkit.vision.face;

public class FaceDetection {
    private FaceDetection() {}

    public static FaceDetector getClient(FaceDetectorOptions options) { return new FaceDetector(options.landmarkMode); }
}
