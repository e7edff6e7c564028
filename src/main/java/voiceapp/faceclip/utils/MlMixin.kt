/*
 * Finds facial landmarks in a bitmap with a shared ML Kit face detector, suspending until
 * detection finishes.
 */
package voiceapp.faceclip.utils

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceLandmark
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import voiceapp.faceclip.config.LANDMARK_MAP

suspend fun getFaceLandmarks(picture: Bitmap): List<FaceLandmark> {
    val faceDetector = FaceDetectorSingleton.instance
    val landmarks = mutableListOf<FaceLandmark>()
    return withContext(Dispatchers.IO) {
        // Rotation 0 treats the bitmap as already upright.
        val image = InputImage.fromBitmap(picture, 0)
        val result = faceDetector.process(image).addOnSuccessListener {
            if (it.isNotEmpty()) {
                val face = it.first()
                for (index in LANDMARK_MAP.keys) {
                    // Only the first detected face is used. Keys of LANDMARK_MAP that are absent
                    // on that face are skipped, and an image with no face gives an empty list.
                    val landmark = face.getLandmark(index) ?: continue
                    landmarks += landmark
                }
            }
        }
        result.await()
        landmarks
    }
}
