package com.ralnoren.nitradoservermanager.common.form

import android.view.View
import android.widget.ListView

/**
 * One form row. getViewType must lie in 0 to 4 and be distinct for each layout that getView
 * inflates.
 */
abstract class FormElement(internal var listView: ListView) {

    var label: String = ""
    @JvmName("label") fun setLabel(label: String) { this.label = label }

    var visible : Boolean = true
    @JvmName("visible") fun setVisible(visible: Boolean) { this.visible = visible }
    @get:JvmName("isShown") @set:JvmName("show")
    var isVisible: Boolean get() = visible; set(value) { visible = value }

    abstract val viewType: Int

    abstract fun getView(convertView: View?): View

    abstract fun rowClicked()
}
