package voiceapp.faceclip.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bumptech.glide.Glide

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import voiceapp.faceclip.config.THUMBNAIL_SIZE
import voiceapp.faceclip.utils.await
import voiceapp.faceclip.utils.getFaceLandmarks
import voiceapp.faceclip.utils.getUrisFromGallery

/** An [AndroidViewModel] for the main signal-handling `UI` of the application. */
class MainViewModel(private val app: Application) : AndroidViewModel(app) {

    private val _eventLockUi = MutableLiveData(false)
    private val _eventUserSelectedPicture = MutableLiveData<Uri?>(null)
    private val _galleryGridUris = MutableLiveData<List<Uri>>(emptyList())
    private val _eventUpdateProgressBar = MutableLiveData(0)

    /** A [LiveData] of whether the UI is locked. */
    val eventLockUi: LiveData<Boolean> get() = _eventLockUi

    /** A [LiveData] of the currently selected photo by the user. */
    val eventUserSelectedPicture: LiveData<Uri?> get() = _eventUserSelectedPicture

    /** [LiveData] of the [Uri] of images to be displayed on the main gallery grid. */
    val galleryGridUris: LiveData<List<Uri>> get() = _galleryGridUris

    /** A [LiveData] of the gallery loading progress, in percent. */
    val eventUpdateProgressBar: LiveData<Int> get() = _eventUpdateProgressBar

    /** Locks the `UI`. */
    fun onLockUi() = _eventLockUi.setValue(true)

    /** `UI` lock complete. */
    fun onLockUiComplete() = _eventLockUi.setValue(false)

    /** Called when the user selected a photo. */
    fun onUserSelectedPicture(uri: Uri) = _eventUserSelectedPicture.setValue(uri)

    /** Complete the user-selected-picture event. */
    fun onUserSelectedPictureComplete() = _eventUserSelectedPicture.setValue(null)

    /**
     * Scans the gallery URIs in order and keeps the ones that Glide decodes and getFaceLandmarks
     * finds a face in, stopping at 24. With fewer matches the grid gets whatever was found,
     * possibly an empty list.
     */
    fun getGalleryImagesAndFilterFaces() {
        // Progress starts at 1 rather than 0 and moves only when a face is kept.
        _eventUpdateProgressBar.value = 1
        val context = app.applicationContext

        // This runs on the calling thread, before the coroutine starts.
        val pendingUris = context.getUrisFromGallery()

        viewModelScope.launch {
            val filteredUris = mutableListOf<Uri>()
            for (uri in pendingUris) {
                // Attempt to load the image as a bitmap.
                val bitmap: Bitmap? = runCatching {
                    Glide.with(context)
                        .asBitmap()
                        .load(uri)
                        .override(THUMBNAIL_SIZE.width, THUMBNAIL_SIZE.height)
                        .centerCrop()
                        .await()
                }.getOrNull()

                if (bitmap != null) {
                    // Only if an image can be loaded does the operation (determines if it has a face) continues.
                    val faceLandmarks = getFaceLandmarks(bitmap)

                    // Only if the image has a face/some should it be filtered into the list.
                    if (faceLandmarks.isNotEmpty()) {
                        filteredUris += uri
                        // Progress is measured against the 24 pictures the grid holds.
                        _eventUpdateProgressBar.value = filteredUris.size * 100 / 24
                    }
                }

                // This check runs after every image, so the scan ends as soon as the 24th face is
                // kept.
                if (filteredUris.size == 24) {
                    break
                }
            }

            // Forced to 100 even when the gallery ran out early. The grid is posted only 300 ms
            // later, after 100 has been shown.
            _eventUpdateProgressBar.value = 100
            delay(300)
            _galleryGridUris.value = filteredUris
        }
    }
}
