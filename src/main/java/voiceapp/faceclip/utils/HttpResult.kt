/*
 * Models the two outcomes of the transform request: a decoded picture with an optional latent
 * name, or an error singleton without any payload.
 */
package voiceapp.faceclip.utils

import android.graphics.Bitmap

//----------------------------------------------------------------------------------------------------------------------

sealed class HttpResult {

    data class Success(val picture: Bitmap, val latentName: String?) : HttpResult()

    object Error : HttpResult()
}

//----------------------------------------------------------------------------------------------------------------------
