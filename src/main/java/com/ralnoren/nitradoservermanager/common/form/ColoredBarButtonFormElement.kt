/*
 * A button row variant that adds a colored bar view to the row, inflates its own layout and
 * reports a separate view type.
 */
package com.ralnoren.nitradoservermanager.common.form

import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.ralnoren.nitradoservermanager.R

class ColoredBarButtonFormElement(listView: ListView) : ButtonFormElement(listView) {
    
    /**
     * Defaults to 0, which as a color int is fully transparent, until setBarColor is called.
     */
    var barColor: Int = 0

    fun setBarColor(barColor: Int): ColoredBarButtonFormElement {
        this.barColor = barColor
        return this
    }

    override fun getView(convertView: View?): View {
        val view: View = convertView ?: LayoutInflater.from(listView.context).inflate(R.layout.item_colored_button, null)

        val text1 = view.findViewById(android.R.id.text1) as TextView
        text1.text = label
        text1.setTextColor(textColor)

        val colorField = view.findViewById<View>(R.id.colorField)
        colorField.setBackgroundColor(barColor)

        return view
    }

    override val viewType: Int get() {
        // Type 4 keeps this row from being recycled into plain button rows (type 0), whose views
        // come from a different layout.
        return 4
    }

    
}
