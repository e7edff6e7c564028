/*
 * Context extensions that show a modal AlertDialog with either one or two buttons. Each dialog is
 * built and shown at once, and button handling is left entirely to the listeners the caller passes
 * in.
 */
package voiceapp.faceclip.utils

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

fun Context.showDialogWithOneBtn(message: String, btnText: String, onBtnClickListener: DialogInterface.OnClickListener) {
    AlertDialog.Builder(this).apply {
        setMessage(message)
        // Non-cancelable means back press and outside taps do not dismiss it, so the only way out
        // is the button and its listener.
        setCancelable(false)
        setPositiveButton(btnText, onBtnClickListener)
        create()
        show()
    }
}

fun Context.showDialogWithTwoBtn(message: String,
                                 positiveBtnText: String,
                                 negativeBtnText: String,
                                 onPositiveBtnClickListener: DialogInterface.OnClickListener,
                                 onNegativeBtnClickListener: DialogInterface.OnClickListener) {
    AlertDialog.Builder(this).apply {
        setMessage(message)
        // This dialog is non-cancelable as well, so the user must choose one of the two buttons,
        // and each choice runs its own listener.
        setCancelable(false)
        setPositiveButton(positiveBtnText, onPositiveBtnClickListener)
        setNegativeButton(negativeBtnText, onNegativeBtnClickListener)
        create()
        show()
    }
}
