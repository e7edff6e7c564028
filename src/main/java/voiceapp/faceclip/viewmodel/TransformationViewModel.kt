/*
 * Loads the picture behind a Uri, checks that it shows a face, and asks a server to apply a chosen
 * transformation to it, handing back the saved result image as a Uri. The init block decodes the
 * bitmap and runs landmark detection, then publishes the outcome through eventCheckFace. The
 * picture route uses that bitmap and those landmarks, so callers should wait for that event before
 * requesting a transformation. After the first successful response, the latent name it returns can
 * replace the picture for transformations that use latents. Result Uris are cached per
 * transformation name, and eventUpdateProgressBar reports progress from 0 to 100 while a request
 * runs.
 */
package voiceapp.faceclip.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.mlkit.vision.face.FaceLandmark
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import voiceapp.faceclip.R
import voiceapp.faceclip.config.LANDMARK_MAP
import voiceapp.faceclip.model.Category
import voiceapp.faceclip.model.Filter
import voiceapp.faceclip.model.Transformation
import voiceapp.faceclip.utils.HttpMetaParams
import voiceapp.faceclip.utils.HttpResult
import voiceapp.faceclip.utils.await
import voiceapp.faceclip.utils.getFaceLandmarks
import voiceapp.faceclip.utils.getUriInTempDir
import voiceapp.faceclip.utils.postPictureOrLatentNameToTransform
import voiceapp.faceclip.utils.saveBitmapToUri

class TransformationViewModel(private val pictureUri: Uri, private val app: Application) :
    AndroidViewModel(app) {
    /**
     * Holds the bitmap decoded in init. It stays null until decoding finishes, or for good if
     * decoding fails, and in that case the picture route sends a null picture.
     */
    private var _pictureToServer: Bitmap? = null
    /**
     * Holds the last value returned by checkLatentNameAndApplyTransformation, whether it was a
     * cache hit, a fresh success or an error; it is null before the first call.
     */
    private var _result: TransformationResult? = null
    val result get() = _result
    val eventUpdateProgressBar: LiveData<Int> get() = _eventUpdateProgressBar
    /**
     * Holds a progress percentage from 0 to 100. It is set with value on the caller's thread and
     * with postValue from the IO animation loop.
     */
    internal val _eventUpdateProgressBar = MutableLiveData(0)
    /**
     * Starts as null, meaning the face check has not finished yet. It becomes true only when the
     * landmark count matches, and false on a mismatch or on any exception during loading or
     * detection.
     */
    private val _eventCheckFace = MutableLiveData<Boolean>(null)
    val eventCheckFace: LiveData<Boolean> get() = _eventCheckFace
    /**
     * Holds the latent name from the most recent successful server response. Each later success
     * overwrites it.
     */
    private var _latentName: String? = null
    /**
     * Stays empty until detection in init completes, so an early picture-route request sends an
     * empty landmark list.
     */
    private var _landmarks: List<FaceLandmark> = ArrayList()
    /**
     * Keyed by Transformation.name, so filters that share a name in different categories, such as
     * "curly" and "fat", reuse one cached image.
     */
    private val _cachedResultUris: HashMap<String, Uri> = HashMap()
    /**
     * Built eagerly during construction, with labels resolved through the application context.
     * Each Filter pairs a label and an icon with the Transformation whose name serves as the cache
     * key.
     */
    val categories = listOf(
        Category(
            getString(R.string.category_fun),
            R.drawable.ic_fun,
            listOf(
                Filter(getString(R.string.filter_toonify_mbx), R.drawable.ic_toonify_mbx, Transformation("toonify_mbx")),
                Filter(getString(R.string.filter_anime), R.drawable.ic_anime, Transformation("anime_mbx")),
                Filter(getString(R.string.filter_pencil), R.drawable.ic_pencil, Transformation("pencil_mbx")),
                Filter(getString(R.string.filter_curly), R.drawable.ic_curly, Transformation("curly")),
                Filter(getString(R.string.filter_fat), R.drawable.ic_fat, Transformation("fat")),
                Filter(getString(R.string.filter_mime), R.drawable.ic_mim, Transformation("mime")),
                Filter(getString(R.string.filter_clown), R.drawable.ic_clown, Transformation("clown"))
            )
        ),
        Category(
            getString(R.string.category_celebrities),
            R.drawable.ic_celebrities,
            listOf(
                Filter(
                    getString(R.string.filter_tom_cruise),
                    R.drawable.ic_tom_cruise,
                    Transformation("tom_cruise")
                ),
                Filter(
                    getString(R.string.filter_brad_pitt),
                    R.drawable.ic_brad_pitt,
                    Transformation("brad_pitt")
                ),
                Filter(
                    getString(R.string.filter_keanu_reeves),
                    R.drawable.ic_keanu_reeves,
                    Transformation("keanu_reeves")
                ),
                Filter(
                    getString(R.string.filter_leonardo_dicaprio),
                    R.drawable.ic_leonardo_dicaprio,
                    Transformation("leonardo_dicaprio")
                ),
                Filter(
                    getString(R.string.filter_quentin_tarantino),
                    R.drawable.ic_quentin_tarantino,
                    Transformation("quentin_tarantino")
                ),
                Filter(
                    getString(R.string.filter_lionel_messi),
                    R.drawable.ic_lionel_messi,
                    Transformation("lionel_messi")
                ),
                Filter(
                    getString(R.string.filter_jennifer_lopez),
                    R.drawable.ic_jennifer_lopez,
                    Transformation("jennifer_lopez")
                ),
                Filter(
                    getString(R.string.filter_kylie_jenner),
                    R.drawable.ic_kylie_jenner,
                    Transformation("kylie_jenner")
                ),
                Filter(
                    getString(R.string.filter_kendall_jenner),
                    R.drawable.ic_kendall_jenner,
                    Transformation("kendall_jenner")
                )
            )
        ),
        Category(
            getString(R.string.category_hair_color),
            R.drawable.ic_hair_color,
            listOf(
                Filter(getString(R.string.filter_blond), R.drawable.ic_blonde, Transformation("blonde")),
                Filter(getString(R.string.filter_brunet), R.drawable.ic_brunette, Transformation("brunette")),
                Filter(getString(R.string.filter_ginger), R.drawable.ic_ginger, Transformation("ginger")),
            )
        ),
        Category(
            getString(R.string.category_hair_style),
            R.drawable.ic_hairstyles,
            listOf(
                Filter(getString(R.string.filter_bald), R.drawable.ic_bald, Transformation("bald")),
                Filter(getString(R.string.filter_curly), R.drawable.ic_curly, Transformation("curly")),
                Filter(getString(R.string.filter_fringe), R.drawable.ic_fringe, Transformation("fringe")),
                Filter(getString(R.string.filter_long), R.drawable.ic_long_hair, Transformation("long_hair")),
                Filter(getString(R.string.filter_haircut), R.drawable.ic_haircut, Transformation("haircut")),
                Filter(getString(R.string.filter_voluminous), R.drawable.ic_voluminous_hair, Transformation("voluminous_hair"))
            )
        ),
        Category(
            getString(R.string.category_sizes),
            R.drawable.ic_size,
            listOf(
                Filter(getString(R.string.filter_skinny), R.drawable.ic_skinny, Transformation("skinny")),
                Filter(getString(R.string.filter_plump), R.drawable.ic_plump, Transformation("plump")),
                Filter(getString(R.string.filter_fat), R.drawable.ic_fat, Transformation("fat")),
            )
        ),
        Category(
            getString(R.string.category_face),
            R.drawable.ic_face,
            listOf(
                Filter(getString(R.string.filter_makeup1), R.drawable.ic_eyelook, Transformation("eyelook")),
                Filter(getString(R.string.filter_makeup2), R.drawable.ic_cleanskin, Transformation("cleanskin")),
                Filter(getString(R.string.filter_smile), R.drawable.ic_smile, Transformation("smile")),
                Filter(getString(R.string.filter_beard), R.drawable.ic_beard, Transformation("beard")),
                Filter(getString(R.string.filter_asian), R.drawable.ic_asian, Transformation("asian")),
            )
        ),
        Category(
            getString(R.string.category_age),
            R.drawable.ic_age,
            listOf(
                Filter(getString(R.string.filter_child), R.drawable.ic_child, Transformation("child")),
                Filter(getString(R.string.filter_grown), R.drawable.ic_grown, Transformation("grown")),
                Filter(getString(R.string.filter_old), R.drawable.ic_old, Transformation("old")),
            )
        ),

        Category(
            getString(R.string.category_sex),
            R.drawable.ic_sex,
            listOf(
                Filter(getString(R.string.filter_menify), R.drawable.ic_menify, Transformation("menify")),
                Filter(getString(R.string.filter_womanify), R.drawable.ic_womanify, Transformation("womanify")),
            )
        ),

        )


    init {
        viewModelScope.launch {
            // runCatching turns any failure here, including a decode error or the non-null
            // assertion, into a false face-check result instead of a crash.
            val faceCheckResult = runCatching {
                // override(800) bounds the decoded size before the bitmap is used for detection
                // and upload.
                _pictureToServer = Glide.with(app.applicationContext).asBitmap().load(pictureUri).override(800).await()
                _landmarks = getFaceLandmarks(_pictureToServer!!)
                // A face is accepted only when the number of detected landmarks equals the size of
                // LANDMARK_MAP. For example, a detection that yields fewer landmarks than the map
                // holds gives false.
                _landmarks.size == LANDMARK_MAP.size
            }
            _eventCheckFace.value = faceCheckResult.getOrDefault(false)
        }
    }

    /**
     * Returns the cached result Uri for this transformation name when there is one, and otherwise
     * performs a network request. The outcome is recorded in result either way, and a cached hit
     * skips the progress bar entirely.
     */
    suspend fun checkLatentNameAndApplyTransformation(transformation: Transformation): TransformationResult {
        val cachedUri = _cachedResultUris[transformation.name]
        val result: TransformationResult = if (cachedUri != null) {
            TransformationResult.Success(cachedUri)
        } else {
            val latentName = _latentName
            // The latent route is taken only when the transformation opts in and a previous
            // success has supplied a latent name; otherwise the stored picture and landmarks are
            // sent.
            if (transformation.useLatents && latentName != null)
                applyTransformation(latentName, transformation)
            else
                applyTransformation(_pictureToServer, _landmarks, null, transformation)
        }
        _result = result
        return result
    }

    private suspend fun applyTransformation(latentName: String, transformation: Transformation): TransformationResult =
        applyTransformation(null, null, latentName, transformation)

    /**
     * Callers pass either picture and landmarks or a latent name, leaving the others null. The
     * progress animation runs to completion before the request is sent, so the configured delay
     * adds to the total wait.
     */
    private suspend fun applyTransformation(picture: Bitmap?, landmarks: List<FaceLandmark>?, latentName: String?, transformation: Transformation): TransformationResult {
        startPercentageProgressBar()
        // Any failure to obtain the installation id falls back to "none", so the request is still
        // sent.
        val appInstanceId = try {
            FirebaseInstallations.getInstance().id.await()
        } catch (e: Exception) {
            "none"
        }
        val params = HttpMetaParams(Locale.getDefault().language, "android", appInstanceId)
        when (val networkResult = postPictureOrLatentNameToTransform(params, picture, landmarks, latentName, transformation)) {
            is HttpResult.Success -> {
                // The bar jumps to 100 and is held there for 300 ms, so the user sees it full
                // before the result appears.
                _eventUpdateProgressBar.value = 100
                delay(300)
                _latentName = networkResult.latentName
                // The returned picture is decoded to fit within 640 pixels using fitCenter before
                // it is written to a temporary file.
                val bitmap = Glide.with(app.applicationContext).asBitmap().load(networkResult.picture).override(640).fitCenter().await()
                val resultImageUri = app.applicationContext.getUriInTempDir()
                // The result is cached and returned only if the save succeeds; a failed save falls
                // through to the error return below.
                if (app.applicationContext.saveBitmapToUri(resultImageUri, bitmap)) {
                    _cachedResultUris[transformation.name] = resultImageUri
                    return TransformationResult.Success(resultImageUri)
                }
            }
            is HttpResult.Error -> {
                // The error path also fills the bar and pauses, matching the success path before
                // Error is returned.
                _eventUpdateProgressBar.value = 100
                delay(300)
            }
        }
        // This is reached after an HTTP error or a failed save; in both cases no cache entry is
        // written.
        return TransformationResult.Error
    }

    private fun getString(stringId: Int): String = app.applicationContext.getString(stringId)

    private suspend fun startPercentageProgressBar() {
        // A remote-config value of zero or less skips the animation, leaving the bar at 0 until
        // the request completes.
        val transformationDelaySeconds = Firebase.remoteConfig.getLong("FILTER_DELAY_SECONDS").toInt()
        _eventUpdateProgressBar.value = 0
        if (transformationDelaySeconds > 0) {
            // Fills the bar up to 70% over the configured delay, one step every 20 ms
            withContext(Dispatchers.IO) {
                // The loop runs transformationDelaySeconds × 50 + 1 steps of 20 ms each. With 3
                // seconds, ms runs from 0 to 150, which takes about 3 seconds, and the percent
                // computed below climbs by integer division, giving 35 at ms = 75 and 70 at ms =
                // 150.
                for (ms in 0..transformationDelaySeconds * 50) {
                    delay(20)
                    val percent = 70 * ms / (transformationDelaySeconds * 50)
                    // postValue is used because this runs on Dispatchers.IO, where value cannot be
                    // set directly.
                    _eventUpdateProgressBar.postValue(percent)
                }
            }
        }
    }
}
