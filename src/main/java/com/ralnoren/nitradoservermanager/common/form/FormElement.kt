/*
 * Base for form rows: it holds the label and visibility and leaves view creation, view type and
 * click handling to subclasses.
 */
package com.ralnoren.nitradoservermanager.common.form

import android.view.View
import android.widget.ListView

abstract class FormElement(internal var listView: ListView) {

    var label: String = ""

    var visible : Boolean = true

    abstract val viewType: Int

    abstract fun getView(convertView: View?): View

    abstract fun rowClicked()
}
