/*
 * Extensions on Fragment and Context that hand work to other apps through intents. They provide an
 * activity-result launcher that routes OK and any other result code to a ResultListener,
 * chooser-based sharing of an image URI or of text, opening the store listing, and composing an
 * email.
 */
package voiceapp.faceclip.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

//----------------------------------------------------------------------------------------------------------------------

fun Fragment.registerActivityResultIntent(
    resultListener: ResultListener
): ActivityResultLauncher<Intent> {
    // Any result code other than RESULT_OK, a user cancel included, goes to onFail, and the
    // possibly null result data is passed on to onSuccess unchanged.
    return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            resultListener.onSuccess(result.data)
        } else {
            resultListener.onFail()
        }
    }
}

fun Fragment.sharePicture(pictureUri: Uri) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.setType("image/*")
    intent.putExtra(Intent.EXTRA_STREAM, pictureUri)
    startActivity(Intent.createChooser(intent, null))
}

fun Context.shareText(text: String) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.setType("text/plain")
    intent.putExtra(Intent.EXTRA_TEXT, text)
    startActivity(Intent.createChooser(intent, null))
}

fun Context.rateApp() {
    val uri = Uri.parse("market://details?id=${packageName}")
    val webUri =
        Uri.parse("https://play.google.com/store/apps/details?id=${packageName}")
    // Tries the market: scheme first and falls back to the https store page when no installed app
    // handles it.
    try {
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW, webUri))
    }
}

fun Context.sendEmail(mailto: String, subject: String) {
    val intent = Intent(Intent.ACTION_SENDTO)
    // The subject is percent-encoded so that spaces or an ampersand cannot break the mailto query.
    val data = "mailto:${mailto}?subject=${Uri.encode(subject)}"
    intent.data = Uri.parse(data)
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // No email app is installed, so nothing opens.
    }
}

//----------------------------------------------------------------------------------------------------------------------
