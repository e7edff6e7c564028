/*
 * Checks runtime permissions and registers a request for several permissions at once. When all are
 * granted it runs a callback; otherwise it shows a one-button alert.
 */
package voiceapp.faceclip.utils

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import voiceapp.faceclip.R

fun Fragment.checkPermissions(permissions: Array<String>): Boolean {
    for (permission in permissions) {
        if (ContextCompat.checkSelfPermission(requireContext(), permission)
            != PackageManager.PERMISSION_GRANTED
        ) return false
    }
    // An empty permissions array counts as granted.
    return true
}

/**
 * Like any registerForActivityResult call, this must run before the fragment is started. The
 * returned launcher is then launched with the permission array.
 */
fun Fragment.registerPermissionsRequest(onGrantedListener: () -> Unit): ActivityResultLauncher<Array<String>> =
    registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        val isGranted = it.all { isGranted -> isGranted.value }
        if (isGranted) {
            onGrantedListener()
        } else {
            requireContext().showDialogWithOneBtn(
                getString(R.string.alert_no_permissions),
                getString(R.string.btn_ok)
            ) { dialog, _ ->
                dialog.dismiss()
            }
        }
    }
