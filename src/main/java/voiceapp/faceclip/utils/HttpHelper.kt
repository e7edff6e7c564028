/*
 * Sends one multipart/form-data POST to a transformation's server URL and turns the reply into an
 * HttpResult. postPictureOrLatentNameToTransform runs on Dispatchers.IO, opens the connection,
 * then writes parts in a fixed order through the private OutputStream extensions: the three meta
 * fields, the optional picture, the landmark coordinates and the latent name, then the filter
 * name, and finally the closing boundary. Each part helper writes its own opening boundary line,
 * so addEndBlock has to come last and only once. A 200 reply yields the decoded picture plus a
 * latent name, and any other status or thrown error yields HttpResult.Error.
 */
package voiceapp.faceclip.utils

import android.graphics.Bitmap
import android.util.Log
import androidx.annotation.WorkerThread
import com.google.mlkit.vision.face.FaceLandmark
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import voiceapp.faceclip.config.LANDMARK_MAP
import voiceapp.faceclip.model.Transformation

//----------------------------------------------------------------------------------------------------------------------

private const val TWO_HYPHENS = "--"
/**
 * Every part and the closing line are delimited with this marker, and the request's Content-Type
 * header announces the same value to the server, so changing it here changes both.
 */
private const val BOUNDARY = "*****"
private const val LINE_END = "\r\n"

//----------------------------------------------------------------------------------------------------------------------

suspend fun postPictureOrLatentNameToTransform(
    metaParams: HttpMetaParams,
    picture: Bitmap?,
    landmarks: List<FaceLandmark>?,
    latentName: String?,
    transformation: Transformation
): HttpResult {
    // Blocking network I/O runs off the caller's thread, and any Throwable raised inside the block
    // is turned into HttpResult.Error instead of reaching the caller.
    return withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            val url = URL(transformation.serverUrl)
            connection = url.openConnection() as HttpURLConnection

            connection.doInput = true
            connection.doOutput = true
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=$BOUNDARY")
            connection.connectTimeout = 8000
            connection.readTimeout = 20000

            connection.connect()

            val output = connection.outputStream

            output.addTextParam("device_lang", metaParams.deviceLang)
            output.addTextParam("platform", metaParams.platform)
            output.addTextParam("app_instance_id", metaParams.appInstanceId)

            // A null argument simply omits its part, so a request can carry a picture, a latent
            // name, both or neither, while filter_name is always sent.
            if (picture != null) {
                output.addPictureParam("picture", picture)
            }
            if (landmarks != null) {
                output.addLandmarkParams(landmarks)
            }
            if (latentName != null) {
                output.addTextParam("latent_name", latentName)
            }
            output.addTextParam("filter_name", transformation.name)

            // The closing boundary must follow the last part, because anything written after it
            // falls outside the multipart body.
            output.addEndBlock()

            output.flush()
            output.close()

            // Reading responseCode finishes sending the request and waits for the reply, bounded
            // by the 20 second read timeout.
            Log.d("_http", "statusCode: ${connection.responseCode}")
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val latentParam =
                    if (transformation.useLatents) connection.getHeaderField("X-latent") else null
                val picture = connection.inputStream.decodePicture()
                connection.inputStream.close()
                connection.disconnect()
                // A latent name passed in wins over the X-latent header, which is only read when
                // the transformation uses latents; for example, a null latentName with useLatents
                // false gives a result whose latentName is null.
                HttpResult.Success(picture, latentName ?: latentParam)
            } else {
                val error = connection.errorStream.decodeString()
                Log.d("_http", "error: $error")
                connection.errorStream.close()
                connection.disconnect()
                HttpResult.Error
            }
        } catch (e: Throwable) {
            // connection is still null when URL parsing or opening failed, hence the safe call.
            connection?.disconnect()
            HttpResult.Error
        }
    }
}

/**
 * Uses the same layout as a text part, but it is declared as a file named file.jpg and carries the
 * bitmap's bytes as its body.
 */
@WorkerThread
private fun OutputStream.addPictureParam(paramName: String, param: Bitmap) {
    // write file delimiter
    write("$TWO_HYPHENS$BOUNDARY$LINE_END".toByteArray(Charsets.UTF_8))
    write(("Content-Disposition: form-data; name=\"$paramName\"; filename=\"file.jpg\"$LINE_END")
        .toByteArray(Charsets.UTF_8))
    write("Content-Type: image/jpg$LINE_END".toByteArray(Charsets.UTF_8))
    write(LINE_END.toByteArray(Charsets.UTF_8))
    write(param.toByteArray())
    write(LINE_END.toByteArray(Charsets.UTF_8))
}

@WorkerThread
private fun OutputStream.addLandmarkParams(params: List<FaceLandmark>) {
    // Landmark types absent from LANDMARK_MAP are skipped, and each mapped type N adds two text
    // parts, N_x and N_y, holding the float coordinates as strings.
    params.forEach {
        LANDMARK_MAP[it.landmarkType]?.let { name ->
            addTextParam("${name}_x", "${it.position.x}")
            addTextParam("${name}_y", "${it.position.y}")
        }
    }
}

/**
 * Writes a boundary line, a Content-Disposition header with the field name, a Content-Type header
 * and a blank line, then the UTF-8 value and a closing CRLF.
 */
@WorkerThread
private fun OutputStream.addTextParam(paramName: String, param: String) {
    // write file delimiter
    write("$TWO_HYPHENS$BOUNDARY$LINE_END".toByteArray(Charsets.UTF_8))
    write(("Content-Disposition: form-data; name=\"$paramName\"$LINE_END")
        .toByteArray(Charsets.UTF_8))
    write("Content-Type: text/plain; charset=utf-8$LINE_END".toByteArray(Charsets.UTF_8))
    write(LINE_END.toByteArray(Charsets.UTF_8))
    write(param.toByteArray(Charsets.UTF_8))
    write(LINE_END.toByteArray(Charsets.UTF_8))
}

@WorkerThread
private fun OutputStream.addEndBlock() {
    // write end
    write("$TWO_HYPHENS$BOUNDARY$TWO_HYPHENS$LINE_END".toByteArray(Charsets.UTF_8))
}

//----------------------------------------------------------------------------------------------------------------------
