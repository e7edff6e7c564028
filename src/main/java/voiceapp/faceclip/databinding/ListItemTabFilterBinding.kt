/*
 * Holds a filter tab item's icon, its name and the top and bottom views. Only the name is bound
 * from tab; the other views are left as inflated.
 */
package voiceapp.faceclip.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import voiceapp.faceclip.R
import voiceapp.faceclip.model.Tab

class ListItemTabFilterBinding private constructor(val root: View) {
    val iconImg: ImageView = root.findViewById(R.id.icon_img)
    val nameTxt: TextView = root.findViewById(R.id.name_txt)
    val topView: View = root.findViewById(R.id.top_view)
    val bottomView: View = root.findViewById(R.id.bottom_view)

    var tab: Tab? = null
        set(value) {
            field = value
            // A null tab clears the name, since a TextView shows null text as empty.
            nameTxt.text = value?.name
        }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ListItemTabFilterBinding(inflateRoot(inflater, R.layout.list_item_tab_filter, parent, attachToParent))
    }
}
