/*
 * Reads a whole stream into a string, or decodes it as a bitmap.
 */
package voiceapp.faceclip.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.io.InputStream

@Throws(IOException::class)
fun InputStream.decodeString() : String {
    var i = read()
    val stringBuilder = StringBuilder()
    while (i != -1) {
        // Each byte becomes one char with the same code, so multi-byte UTF-8 characters come out
        // split.
        stringBuilder.append(i.toChar())
        i = read()
    }
    return stringBuilder.toString()
}

fun InputStream.decodePicture() : Bitmap {
    return BitmapFactory.decodeStream(this)
}
