/*
 * A tab that pairs a displayed name and icon with the Transformation it applies.
 */
package voiceapp.faceclip.model

import androidx.annotation.DrawableRes

class Filter(
    name: String,
    @DrawableRes iconResId: Int,
    val transformation: Transformation
) : Tab(name, iconResId)
