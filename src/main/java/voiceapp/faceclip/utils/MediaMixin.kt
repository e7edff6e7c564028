/*
 * Creates places to put images and reads images from the device. It can give a FileProvider URI
 * for a fresh temp file, create a new MediaStore image row, or return up to 200 gallery image
 * URIs, newest first. A caller first gets a URI from one of the creators, then writes a bitmap
 * into it with saveBitmapToUri.
 */
package voiceapp.faceclip.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import voiceapp.faceclip.R
import voiceapp.faceclip.config.IMAGE_MEDIA_STORE_COLUMNS

fun Context.getUriInTempDir(): Uri {
    // createTempFile with no directory uses the default temp directory. FileProvider throws
    // IllegalArgumentException if that directory is not among the provider's configured paths.
    val tmpFile = File.createTempFile("IMG_", ".jpg")
    return FileProvider.getUriForFile(this, "voiceapp.faceclip.fileprovider", tmpFile)
}

fun Context.getUriInMediaStore(): Uri? {
    val archive = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    else
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val values = ContentValues()
    val name = String.format("IMG_%s.jpg", getTimeStamp("yyyyMMdd_HHmmssSSS"))
    values.put(MediaStore.Images.Media.DISPLAY_NAME, name)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // From Android Q the row is placed under Pictures/<app name>; on older versions MediaStore
        // picks the location.
        val path = String.format("Pictures/%s", getString(R.string.app_name))
        values.put(MediaStore.Images.Media.RELATIVE_PATH, path)
    }
    // Returns null when the insert fails.
    return contentResolver.insert(archive, values)
}

fun Context.getUrisFromGallery(): List<Uri> {
    val list = mutableListOf<Uri>()
    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    else
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    try {
        val cursor = applicationContext.contentResolver.query(
            uri, IMAGE_MEDIA_STORE_COLUMNS, null, null, "date_modified DESC"
        ) ?: return list
        cursor.use {
            while (it.moveToNext()) {
                // The string in the first projected column is appended to the content URI as the
                // row's path segment.
                list.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0)))
                // Newest 200 pictures at most
                if (list.size == 200) break
            }
        }
    } catch (e: Exception) {
        // Errors are only logged, so the caller gets whatever was collected before the failure,
        // possibly an empty list.
        Log.d("_media", e.message.toString())
    }
    return list
}

fun Context.saveBitmapToUri(uri: Uri, picture: Bitmap): Boolean {
    val stream = contentResolver.openOutputStream(uri) ?: return false
    // PNG is lossless, so the quality value 100 has no effect.
    picture.compress(Bitmap.CompressFormat.PNG, 100, stream)
    stream.close()
    return true
}
