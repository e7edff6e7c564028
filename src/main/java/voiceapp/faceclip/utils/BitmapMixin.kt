/*
 * Bitmap helpers that encode a bitmap to JPEG bytes and produce a new watermarked copy.
 */
package voiceapp.faceclip.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import java.io.ByteArrayOutputStream

fun Bitmap.toByteArray(): ByteArray = ByteArrayOutputStream().run {
    // JPEG at quality 95 drops any alpha channel.
    compress(Bitmap.CompressFormat.JPEG, 95, this)
    toByteArray()
}

/**
 * The source bitmap is drawn first at the origin so the watermark sits on top of it, and the
 * source itself is left unchanged. For example, a 1080x1920 image with a 200x80 watermark places
 * the watermark at (869, 1829).
 */
fun Bitmap.drawWatermark(watermark: Bitmap) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
    val paint = Paint()
    paint.isAntiAlias = true
    val canvas = Canvas(this)
    canvas.drawBitmap(this@drawWatermark, 0f, 0f, paint)
    // watermark goes into the bottom-right corner with an 11px margin
    canvas.drawBitmap(watermark, canvas.width - watermark.width - 11f, canvas.height - watermark.height - 11f, paint)
}
