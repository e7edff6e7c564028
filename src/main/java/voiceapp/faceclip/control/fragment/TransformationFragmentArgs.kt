package voiceapp.faceclip.control.fragment

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavArgs

data class TransformationFragmentArgs(
  val pictureUri: Uri
) : NavArgs {
  companion object {
    // navArgs() finds this by reflection, so it must stay a static method named fromBundle.
    @JvmStatic
    fun fromBundle(bundle: Bundle): TransformationFragmentArgs {
      bundle.setClassLoader(TransformationFragmentArgs::class.java.classLoader)
      val pictureUri = bundle.getParcelable<Uri>("pictureUri")
          ?: throw IllegalArgumentException("Required argument \"pictureUri\" is missing and does not have an android:defaultValue")
      return TransformationFragmentArgs(pictureUri)
    }
  }
}
