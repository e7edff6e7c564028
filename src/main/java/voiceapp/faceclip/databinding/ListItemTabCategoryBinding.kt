/*
 * Holds a category tab item's icon and name views. Setting tab copies its name into the text,
 * while the icon is left unset here.
 */
package voiceapp.faceclip.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import voiceapp.faceclip.R
import voiceapp.faceclip.model.Tab

class ListItemTabCategoryBinding private constructor(val root: View) {
    val iconImg: ImageView = root.findViewById(R.id.icon_img)
    val nameTxt: TextView = root.findViewById(R.id.name_txt)

    var tab: Tab? = null
        set(value) {
            field = value
            // A null tab sets null text, which a TextView shows as empty.
            nameTxt.text = value?.name
        }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ListItemTabCategoryBinding(inflateRoot(inflater, R.layout.list_item_tab_category, parent, attachToParent))
    }
}
