/*
 * Runs the action only while the controller is at the given destination, so a second tap after
 * leaving is ignored.
 */
package voiceapp.faceclip.utils

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

fun Fragment.navigate(currentDestination: Int, action: NavDirections) {
    findNavController().apply {
        if (this.currentDestination?.id == currentDestination)
            navigate(action)
    }
}
