/*
 * Shows any list in a spinner by writing each element's toString into the text1 TextView, using a
 * spinner item layout for the closed view and a simple list row for drop-down entries. Views are
 * recycled when Android passes one in.
 */
package com.ralnoren.nitradoservermanager.common.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.ralnoren.nitradoservermanager.R

class SimpleAdapter<T>(
        private val context: Context?,
        private val objects: List<T>
) : BaseAdapter() {

    /**
     * asList wraps the array without copying, so later changes to array elements show in the
     * spinner.
     */
    constructor(
            context: Context?,
            objects: Array<T>
    ) : this(context, objects.asList())

    override fun getCount(): Int {
        return objects.size
    }

    override fun getItem(position: Int): Any {
        // A null element throws here, even though getView would render it as "null".
        return objects[position]!!
    }

    /**
     * The position doubles as the id, so ids are not stable if the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        // Inflating with a null parent drops layout params from the row root; item_spinner_item
        // must contain android.R.id.text1 or the next lines throw.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_spinner_item, null)
        }

        val text = view!!.findViewById<TextView>(android.R.id.text1)
        text.text = objects[position].toString()
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null)
        }

        val text = view!!.findViewById<TextView>(android.R.id.text1)
        text.text = objects[position].toString()
        return view
    }
}
