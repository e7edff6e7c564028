/*
 * Carries the two picture Uris the result screen needs. It rebuilds them from the navigation
 * Bundle that TransformationFragmentDirections fills under the same keys.
 */
package voiceapp.faceclip.control.fragment

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavArgs

data class ResultFragmentArgs(
  val resultOriginalPictureUri: Uri,
  val resultPictureUriToUse: Uri
) : NavArgs {
  companion object {
    // navArgs() finds this by reflection, so it must stay a static method named fromBundle.
    @JvmStatic
    fun fromBundle(bundle: Bundle): ResultFragmentArgs {
      // Setting the class loader before getParcelable lets the Bundle unmarshal the Uri values.
      bundle.setClassLoader(ResultFragmentArgs::class.java.classLoader)
      // A missing key and a null value both end in IllegalArgumentException, because neither
      // argument has a default.
      val resultOriginalPictureUri = bundle.getParcelable<Uri>("resultOriginalPictureUri")
          ?: throw IllegalArgumentException("Required argument \"resultOriginalPictureUri\" is missing and does not have an android:defaultValue")
      val resultPictureUriToUse = bundle.getParcelable<Uri>("resultPictureUriToUse")
          ?: throw IllegalArgumentException("Required argument \"resultPictureUriToUse\" is missing and does not have an android:defaultValue")
      return ResultFragmentArgs(resultOriginalPictureUri, resultPictureUriToUse)
    }
  }
}
