/*
 * Keeps two image URIs for a result screen and saves one of them to the media store. update stores
 * the result picture privately and publishes a second URI through eventUriToUse. onRemoveWatermark
 * then publishes the stored result picture in its place. onSave decodes whichever URI is currently
 * published, so what it writes depends on whether onRemoveWatermark ran before it.
 */
package voiceapp.faceclip.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bumptech.glide.Glide

import voiceapp.faceclip.utils.await
import voiceapp.faceclip.utils.getUriInMediaStore
import voiceapp.faceclip.utils.saveBitmapToUri

/**
 * An [AndroidViewModel] for the post `transformation` process of the [ResultFragment].
 */
class ResultViewModel(private val app: Application) : AndroidViewModel(app) {

    private var _resultPictureUri: Uri? = null

    private val _eventUriToUse = MutableLiveData<Uri?>(null)

    /**
     * A [LiveData] that notifies of the current [Uri] to use.
     */
    val eventUriToUse: LiveData<Uri?> get() = _eventUriToUse

    fun update(pictureUri: Uri, pictureToUseUri: Uri) {
        _resultPictureUri = pictureUri
        _eventUriToUse.value = pictureToUseUri
    }

    fun onRemoveWatermark() {
        _eventUriToUse.value = _resultPictureUri
    }

    /**
     * Returns false when Glide fails to load the bitmap (runCatching turns any exception into
     * null) or when no media store URI comes back; otherwise it returns what saveBitmapToUri
     * reports.
     */
    suspend fun onSave(): Boolean {
        val context = app.applicationContext

        val bitmap: Bitmap? = runCatching {
            Glide
                .with(context)
                .asBitmap()
                .load(_eventUriToUse.value)
                .await()
        }.getOrNull()
        val uri = context.getUriInMediaStore()

        return if (uri != null && bitmap != null)
            context.saveBitmapToUri(uri, bitmap)
        else
            false
    }

}
