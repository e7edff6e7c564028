/*
 * Callback pair that reports either a result Intent, possibly null, or a failure.
 */
package voiceapp.faceclip.utils

import android.content.Intent

interface ResultListener {
    fun onSuccess(data: Intent?)
    fun onFail()
}
