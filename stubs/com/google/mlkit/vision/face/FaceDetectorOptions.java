// Stand-in for ML Kit face detection (not available here): detector options.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;

    final int landmarkMode;

    private FaceDetectorOptions(int landmarkMode) { this.landmarkMode = landmarkMode; }

    public static class Builder {
        private int landmarkMode = LANDMARK_MODE_NONE;

        /**
         * Ignored here; in real ML Kit it trades speed for accuracy.
         */
        public Builder setPerformanceMode(int performanceMode) { return this; }

        public Builder setLandmarkMode(int landmarkMode) {
            this.landmarkMode = landmarkMode;
            return this;
        }

        public FaceDetectorOptions build() { return new FaceDetectorOptions(landmarkMode); }
    }
}
