// Stand-in for material-popup-menu (com.github.zawadz88.materialpopupmenu), which no registry
// serves: the builder of a popup menu's sections and items. Only the members the app uses.
package com.github.zawadz88.materialpopupmenu

import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View

fun popupMenu(init: MaterialPopupMenuBuilder.() -> Unit): MaterialPopupMenu =
    MaterialPopupMenuBuilder().apply(init).build()

class MaterialPopupMenuBuilder {
    var dropdownGravity: Int = Gravity.NO_GRAVITY
    private val sections = ArrayList<SectionHolder>()

    // Java callers' init blocks return the holder itself: to Java, section and item take a block
    // with any result.
    @JvmName("sectionBlock")
    fun section(init: SectionHolder.() -> Unit) = sectionOf(init)

    @JvmName("section")
    fun sectionOf(init: SectionHolder.() -> Any?) {
        sections.add(SectionHolder().apply { init() })
    }

    fun build(): MaterialPopupMenu = MaterialPopupMenu(dropdownGravity, sections.map { it.items })

    class SectionHolder {
        internal val items = ArrayList<ItemHolder>()

        @JvmName("itemBlock")
        fun item(init: ItemHolder.() -> Unit) = itemOf(init)

        @JvmName("item")
        fun itemOf(init: ItemHolder.() -> Any?) {
            items.add(ItemHolder().apply { init() })
        }
    }

    class ItemHolder {
        var label: String? = null
        var icon: Int = 0
        var iconDrawable: Drawable? = null
        var iconColor: Int = 0
        var dismissOnSelect: Boolean = true
        var callback: () -> Unit = {}
        var viewBoundCallback: (View) -> Unit = {}
    }
}
