/*
 * Date and period formatting helpers that use the device locale and the app's string resources.
 */
package voiceapp.faceclip.utils

import android.content.Context

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import voiceapp.faceclip.R

/**
 * A new formatter is made on each call, and the current time is formatted with the default locale.
 */
fun getTimeStamp(pattern: String): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(Date())

/**
 * This maps six ISO 8601 period codes to string resources, for example "P6M" to period_month_6. A
 * null or unlisted code goes to the else branch.
 */
fun Context.convertIso8601SubsPeriodToReadableString(periodIso: String?): String = when (periodIso ?: "") {
    "P3M" -> getString(R.string.period_month_3)
    "P6M" -> getString(R.string.period_month_6)
    "P1M" -> getString(R.string.period_month)
    "P1W" -> getString(R.string.period_week)
    "P4W" -> getString(R.string.period_week_4)
    "P1Y" -> getString(R.string.period_year)
    else -> ""
}
