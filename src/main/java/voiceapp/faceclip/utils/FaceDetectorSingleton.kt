/*
 * Holds one ML Kit face detector client that is created once and shared for the life of the
 * process.
 */
package voiceapp.faceclip.utils

import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions

class FaceDetectorSingleton {
    companion object {

        /**
         * Fast mode gives up some accuracy for speed, and LANDMARK_MODE_ALL asks the detector to
         * return facial landmarks.
         */
        private val FACE_DETECTION_OPTIONS =
            FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .build()

        /**
         * Created when the companion initializes, so every caller gets the same client.
         */
        val instance = FaceDetection.getClient(FACE_DETECTION_OPTIONS)
    }
}
