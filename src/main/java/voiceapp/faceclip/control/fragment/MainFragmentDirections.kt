/*
 * Builds the navigation actions that leave the main screen. One passes the chosen picture URI to
 * the transformation screen as a bundle argument; the other opens the subscription screen with no
 * arguments. Callers use the companion factory methods, since the constructor and the
 * argument-carrying class are private.
 */
package voiceapp.faceclip.control.fragment

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import voiceapp.faceclip.R

class MainFragmentDirections private constructor() {
  /**
   * As a data class, two actions with equal URIs compare equal.
   */
  private data class ActionFragmentMainToFragmentTransformation(
    val pictureUri: Uri
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_fragment_main_to_fragment_transformation

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Uri is Parcelable on Android, so this branch stores it under the key "pictureUri"; the
      // other branches apply only to types that are not Parcelable.
      if (Parcelable::class.java.isAssignableFrom(Uri::class.java)) {
        result.putParcelable("pictureUri", this.pictureUri as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Uri::class.java)) {
        result.putSerializable("pictureUri", this.pictureUri as Serializable)
      } else {
        throw UnsupportedOperationException(Uri::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionFragmentMainToFragmentTransformation(pictureUri: Uri): NavDirections =
        ActionFragmentMainToFragmentTransformation(pictureUri)

    fun actionFragmentMainToFragmentSubscription(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragment_main_to_fragment_subscription)
  }
}
