/*
 * A tappable form row that shows its label in a configurable text color and runs an optional
 * callback when the list reports a click. getView reuses a recycled row if one is passed and
 * otherwise inflates the button layout. It then rebinds the text and color every time.
 */
package com.ralnoren.nitradoservermanager.common.form

import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.Utils

open class ButtonFormElement(listView: ListView) : FormElement(listView) {

    var callback: (() -> (Unit))? = null
    private var icon: String? = null
    /**
     * Defaults to the ralnorenYellow color resource until setTextColor is called.
     */
    internal var textColor: Int = Utils.getColor(listView.context, R.color.ralnorenYellow)

    fun setTextColor(textColor: Int): ButtonFormElement {
        this.textColor = textColor
        return this
    }

    fun setIcon(icon: String): ButtonFormElement {
        this.icon = icon
        return this
    }

    fun setCallback(callback: (() -> Unit)): ButtonFormElement {
        this.callback = callback
        return this
    }

    /**
     * View type 0 makes the adapter hand this row only views previously built for type 0.
     */
    override val viewType: Int get() {
        return 0
    }

    override fun getView(convertView: View?): View {
        var view: View
        if (convertView == null) {
            view = LayoutInflater.from(listView.context).inflate(R.layout.item_form_button, null)
        } else {
            view = convertView
        }

        val text1 = view.findViewById(android.R.id.text1) as TextView
        // The label is rebound even on reused views, since a recycled row may still show another
        // element's label.
        text1.text = label
        text1.setTextColor(textColor)

        return view
    }


    override fun rowClicked() {
        callback?.invoke()
    }
}
