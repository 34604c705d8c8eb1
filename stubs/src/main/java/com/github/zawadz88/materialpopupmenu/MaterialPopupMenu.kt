// Stand-in for material-popup-menu (com.github.zawadz88.materialpopupmenu), which no registry
// serves: a popup window under its anchor that lists each section's items (tinted icon and
// label), calls an item's callback when it is tapped and then closes unless the item says not to.
package com.github.zawadz88.materialpopupmenu

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

class MaterialPopupMenu internal constructor(
    private val dropdownGravity: Int,
    private val sections: List<List<MaterialPopupMenuBuilder.ItemHolder>>
) {
    fun show(context: Context, anchor: View) {
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        val popup = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // This is a plain white window with no elevation or rounded corners, unlike the library,
        // whose popup takes its background and elevation from the theme's popup style.
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        sections.forEachIndexed { index, items ->
            if (index > 0) {
                val divider = View(context)
                divider.setBackgroundColor(Color.LTGRAY)
                list.addView(divider, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
            }
            items.forEach { list.addView(itemView(context, it, popup)) }
        }
        popup.showAsDropDown(anchor, 0, 0, dropdownGravity)
    }

    private fun itemView(context: Context, item: MaterialPopupMenuBuilder.ItemHolder, popup: PopupWindow): View {
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(pad, pad, pad, pad)
        val icon = item.iconDrawable ?: if (item.icon != 0) context.getDrawable(item.icon) else null
        if (icon != null) {
            val image = ImageView(context)
            image.setImageDrawable(icon)
            if (item.iconColor != 0) image.setColorFilter(item.iconColor, PorterDuff.Mode.SRC_IN)
            image.setPadding(0, 0, pad, 0)
            row.addView(image)
        }
        val label = TextView(context)
        label.id = context.resources.getIdentifier("mpm_popup_menu_item_label", "id", context.packageName)
        label.text = item.label
        label.setTextColor(Color.BLACK)
        row.addView(label)
        row.setOnClickListener {
            item.callback()
            if (item.dismissOnSelect) popup.dismiss()
        }
        item.viewBoundCallback(row)
        return row
    }
}
