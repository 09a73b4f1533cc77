/*
 * Feeds visible form elements to a ListView and delegates row creation to each element. It reuses
 * a recycled view only when that view's tag matches the element's view type.
 */
package com.ralnoren.nitradoservermanager.common.form

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

class FormViewAdapter(private val formElements: ArrayList<FormElement>) : BaseAdapter() {

    /**
     * Starts empty, so the list shows nothing until notifyDataSetChanged first filters
     * formElements.
     */
    private var displayedFormElements: List<FormElement> = ArrayList()

    override fun getCount(): Int {
        return displayedFormElements.size
    }

    override fun getItem(position: Int): Any {
        return displayedFormElements[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        // Must exceed every viewType returned (0 and 4 in the shown elements), since ListView
        // requires types below this count.
        return 5
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val displayedFormElement = displayedFormElements[position]
        val view = displayedFormElement.getView(if (convertView?.tag == displayedFormElement.viewType) convertView else null)
        view.tag = displayedFormElement.viewType
        return view
    }

    override fun getItemViewType(position: Int): Int {
        return displayedFormElements[position].viewType
    }

    override fun notifyDataSetChanged() {
        displayedFormElements = formElements.filter { it.visible }
        super.notifyDataSetChanged()
    }

}
