/*
 * Activity and Context helpers that block or restore touch input, check for an active network, and
 * pick a language code from the default locale. lockUi and unlockUi work as a pair and share no
 * state.
 */
package voiceapp.faceclip.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_VPN
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE

import java.util.Locale

/**
 * FLAG_NOT_TOUCHABLE makes the window ignore all touches; it stays in place until unlockUi clears
 * it.
 */
fun Activity.lockUi() = window.addFlags(FLAG_NOT_TOUCHABLE)
fun Activity.unlockUi() = window.clearFlags(FLAG_NOT_TOUCHABLE)

fun Context.isInternetConnected(): Boolean {
    // The safe cast and the null active network both lead to null capabilities, so this returns
    // false instead of throwing.
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    val capabilities = cm?.getNetworkCapabilities(cm.activeNetwork)

    // It checks only the transport type of the active network and does not test whether a server
    // can be reached.
    return capabilities != null && listOf(
        TRANSPORT_WIFI,
        TRANSPORT_CELLULAR,
        TRANSPORT_VPN
    ).any { capabilities.hasTransport(it) }
}

// Russian for Russian, Ukrainian, Belarusian and Kazakh locales, English otherwise
val langToUseByLocale get() = Locale.getDefault().language.let {
    // This is a getter, so it runs on every read and reflects a default locale changed at runtime.
    when {
        it.startsWith("ru") -> "ru"
        it.startsWith("uk") -> "ru"
        it.startsWith("be") -> "ru"
        it.startsWith("kk") -> "ru"
        else -> "en"
    }
}
