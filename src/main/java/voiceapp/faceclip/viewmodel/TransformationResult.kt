package voiceapp.faceclip.viewmodel

import android.net.Uri

/**
 * Represents the result events of the face morph transformation process.
 */
sealed class TransformationResult {
    /** A [TransformationResult] when the morph transformation is successful. */
    data class Success(val uri: Uri) : TransformationResult()

    /** A [TransformationResult] when an error occurs during the morph transformation process. */
    object Error : TransformationResult()
}
