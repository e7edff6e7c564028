/*
 * Builds the navigation actions out of the transformation screen. The action to the subscription
 * screen takes no arguments. The action to the result screen carries the original picture Uri and
 * the Uri to use.
 */
package voiceapp.faceclip.control.fragment

import android.net.Uri
import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import voiceapp.faceclip.R

class TransformationFragmentDirections private constructor() {
  /**
   * As a data class it gets equality by the two Uris. It is private, so callers get it only as
   * NavDirections through the companion factory.
   */
  private data class ActionFragmentTransformationToFragmentResult(
    val resultOriginalPictureUri: Uri,
    val resultPictureUriToUse: Uri
  ) : NavDirections {
    /**
     * The action id tells NavController which graph edge to follow.
     */
    override fun getActionId(): Int = R.id.action_fragment_transformation_to_fragment_result

    override fun getArguments(): Bundle {
      // The keys must match the argument names ResultFragmentArgs reads.
      val result = Bundle()
      result.putParcelable("resultOriginalPictureUri", this.resultOriginalPictureUri)
      result.putParcelable("resultPictureUriToUse", this.resultPictureUriToUse)
      return result
    }
  }

  companion object {
    fun actionFragmentTransformationToFragmentResult(
      resultOriginalPictureUri: Uri,
      resultPictureUriToUse: Uri
    ): NavDirections =
        ActionFragmentTransformationToFragmentResult(resultOriginalPictureUri, resultPictureUriToUse)

    fun actionFragmentTransformationToFragmentSubscription(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragment_transformation_to_fragment_subscription)
  }
}
