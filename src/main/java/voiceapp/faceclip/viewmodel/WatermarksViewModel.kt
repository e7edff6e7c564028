/*
 * Returns a watermarked copy of a picture, or the original Uri when anything fails.
 * tryToGetWatermarkedPicture first checks a per-instance map from source Uri to result Uri; only
 * on a miss does it load both images through Glide, draw the watermark, save the bitmap to a
 * temp-dir Uri and record it.
 */
package voiceapp.faceclip.viewmodel

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel

import com.bumptech.glide.Glide

import voiceapp.faceclip.R
import voiceapp.faceclip.config.WATERMARK_SIZE
import voiceapp.faceclip.utils.await
import voiceapp.faceclip.utils.drawWatermark
import voiceapp.faceclip.utils.getUriInTempDir
import voiceapp.faceclip.utils.saveBitmapToUri

class WatermarksViewModel(private val app: Application): AndroidViewModel(app) {
    /**
     * Holds only successful results, so a picture that failed is attempted again on the next call.
     */
    private val _cachedWatermarkedPictureUris = HashMap<Uri, Uri>()

    suspend fun tryToGetWatermarkedPicture(pictureUri: Uri): Uri {
        val cachedResultPictureUri = _cachedWatermarkedPictureUris[pictureUri]

        return if(cachedResultPictureUri != null) cachedResultPictureUri
        else createWatermarkedPictureAndSaveItsUri(pictureUri) ?: pictureUri
    }

    private suspend fun createWatermarkedPictureAndSaveItsUri(pictureUri: Uri): Uri? {
        // Any exception from loading, drawing or saving is caught here and becomes null.
        return runCatching {
            val context = app.applicationContext

            val resultPicture = Glide.with(context)
                .asBitmap()
                .load(pictureUri).await()

            val watermarkPicture = Glide.with(context)
                .asBitmap()
                .override(WATERMARK_SIZE.width, WATERMARK_SIZE.height)
                .load(R.drawable.ic_watermark).await()

            val resultBitmap = resultPicture.drawWatermark(watermarkPicture)
            val uriInTempDir = context.getUriInTempDir()

            val isSavingSuccessful = context.saveBitmapToUri(
                uri = uriInTempDir,
                picture = resultBitmap)

            if(isSavingSuccessful) {
                _cachedWatermarkedPictureUris[pictureUri] = uriInTempDir
                // This returns from the whole function out of the inline lambda, after the cache
                // entry is stored.
                return uriInTempDir
            } else null

        }.getOrNull()
    }
}
