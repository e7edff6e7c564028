/*
 * A tab that groups an ordered list of filters under one name and icon.
 */
package voiceapp.faceclip.model

import androidx.annotation.DrawableRes

class Category(
    name: String,
    @DrawableRes iconResId: Int,
    val filters: List<Filter>
) : Tab(name, iconResId)
