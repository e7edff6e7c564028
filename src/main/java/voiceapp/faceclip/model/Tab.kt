/*
 * The abstract base that holds the display name and drawable resource shared by Category and
 * Filter.
 */
package voiceapp.faceclip.model

import androidx.annotation.DrawableRes

abstract class Tab(
    val name: String,
    @DrawableRes val iconResId: Int
)
