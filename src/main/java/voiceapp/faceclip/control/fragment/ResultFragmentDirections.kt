/*
 * Builds the two navigation actions out of the result screen, back to the main screen or on to the
 * subscription screen; neither action carries arguments, and the class itself can't be created.
 */
package voiceapp.faceclip.control.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import voiceapp.faceclip.R

class ResultFragmentDirections private constructor() {
  companion object {
    fun actionFragmentResultToFragmentMain(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragment_result_to_fragment_main)

    fun actionFragmentResultToFragmentSubscription(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragment_result_to_fragment_subscription)
  }
}
