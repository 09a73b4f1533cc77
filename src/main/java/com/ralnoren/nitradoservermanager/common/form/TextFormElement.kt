package com.ralnoren.nitradoservermanager.common.form

import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.ralnoren.nitradoservermanager.R

/**
 * Simple text form element, will show a label and an optional detail.
 * Will not call rowClicked().
 */
class TextFormElement(listView: ListView) : FormElement(listView) {

    /**
     * Stays null unless setDetail is called. Null hides the detail view.
     */
    internal var detail: String? = null
    private var icon: String? = null

    override val viewType: Int
        get() = 3

    /**
     * Set detail
     * @param detail String
     * @return TextFormElement this for chaining
     */
    fun setDetail(detail: String): TextFormElement {
        this.detail = detail
        return this
    }

    fun setIcon(icon: String): TextFormElement {
        this.icon = icon
        return this
    }

    override fun getView(convertView: View?): View {
        val parent = convertView ?: LayoutInflater.from(listView.context).inflate(R.layout.item_text, null)
        // Both branches set visibility because a recycled view may still be hidden by an earlier
        // row that had no detail.
        if (detail == null) {
            // If detail == null then hide the detail element
            parent.findViewById<View>(android.R.id.text1)?.visibility = View.GONE
            parent.findViewById<TextView>(R.id.labelText).text = label
        } else {
            parent.findViewById<TextView>(R.id.labelText).text = label
            parent.findViewById<View>(android.R.id.text1).visibility = View.VISIBLE
            parent.findViewById<TextView>(android.R.id.text1).text = detail
        }

        return parent
    }

    /**
     * Do nothing
     */
    override fun rowClicked() {}
}
