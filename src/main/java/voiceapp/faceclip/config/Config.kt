package voiceapp.faceclip.config

import android.Manifest
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import com.google.mlkit.vision.face.FaceLandmark

/**
 * ML Kit landmark type -> the name sent to the server as "<name>_x" / "<name>_y". The face check
 * requires every one of these landmarks.
 */
val LANDMARK_MAP: Map<Int, String> = mapOf(
    FaceLandmark.MOUTH_BOTTOM to "mouth_bottom",
    FaceLandmark.LEFT_CHEEK to "left_cheek",
    FaceLandmark.LEFT_EAR to "left_ear",
    FaceLandmark.LEFT_EYE to "left_eye",
    FaceLandmark.MOUTH_LEFT to "mouth_left",
    FaceLandmark.NOSE_BASE to "nose_base",
    FaceLandmark.RIGHT_CHEEK to "right_cheek",
    FaceLandmark.RIGHT_EAR to "right_ear",
    FaceLandmark.RIGHT_EYE to "right_eye",
    FaceLandmark.MOUTH_RIGHT to "mouth_right"
)

/** Size the gallery pictures are decoded at for the face scan. */
val THUMBNAIL_SIZE = Size(300, 300)

/** Size the watermark is drawn at in a non-subscriber's result. */
val WATERMARK_SIZE = Size(120, 40)

/** The permission that reads images on the running SDK. */
val PERMISSIONS_GALLERY: Array<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    else
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

val PERMISSIONS_CAMERA: Array<String> = arrayOf(Manifest.permission.CAMERA)

/** The first column must be _ID: getUrisFromGallery appends it to the images Uri. */
val IMAGE_MEDIA_STORE_COLUMNS: Array<String> = arrayOf(MediaStore.Images.Media._ID)
