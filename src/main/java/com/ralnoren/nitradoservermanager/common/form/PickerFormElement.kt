package com.ralnoren.nitradoservermanager.common.form

import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.ui.SimpleAdapter

/**
 * A form element where you can pick one of the given values
 * @param <T> type of the values
 */
class PickerFormElement<T>(listView: ListView) : FormElement(listView) {

    private var adapter: SimpleAdapter<T>? = null
    var selected: T? = null
    private var values: List<T>? = null
    var callback: ((T) -> Unit)? = null
    /**
     * Points at the spinner from the latest getView. It stays null until then, so setValues and
     * setSelected only store state, and getView applies it later.
     */
    private var spinner: Spinner? = null

    override val viewType: Int
        get() = 1

    /**
     * Set the selected value programmatically
     * @param selected T which should be selected
     */
    fun setSelected(selected: T): PickerFormElement<T> {
        // This always fires the callback, even if the value is unchanged. A user pick fires it
        // only on a change.
        this.selected = selected
        if (values != null) {
            spinner?.setSelection(values!!.indexOf(selected))
        }
        callback?.invoke(selected)
        return this
    }

    /**
     * Set the callback.
     * @param callback Callback for the selection change
     * @return PickerFormElement this for chaining
     */
    fun setCallback(callback: (T) -> Unit): PickerFormElement<T> {
        this.callback = callback
        return this
    }

    /**
     * Set the list of choices.
     * @param values List of choices T
     * @return PickerFormElement this for chaining
     */
    fun setValues(values: List<T>): PickerFormElement<T> {
        this.values = values
        // A new adapter per call. If the spinner is not bound yet, getView attaches it later.
        adapter = SimpleAdapter(listView.context, values)
        spinner?.adapter = adapter
        return this
    }

    override fun getView(convertView: View?): View {
        val parent = convertView ?: LayoutInflater.from(listView.context).inflate(R.layout.item_spinner, null)
        val textView = parent.findViewById<TextView>(R.id.labelText)
        textView.text = label

        spinner = parent.findViewById(R.id.spinner)
        DebugLog.i("Spinner $spinner");
        if (values != null) {
            DebugLog.v("got values already")
            spinner?.adapter = adapter
            spinner?.setSelection(values!!.indexOf(selected))
        }
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val valueSet = values
                // A selection can be triggered from here and programmatically, for now. This is important because
                // it could cause loops in the callbacks
                if(valueSet != null && position < valueSet.size) {
                    DebugLog.d("onItemSelected " + (selected == valueSet[position]))
                    // setSelection in getView and setSelected also lands here. Since selected
                    // already equals that value, the callback is skipped, so a programmatic
                    // selection does not fire it a second time.
                    if (selected != valueSet[position]) {
                        selected = valueSet[position]
                        callback?.invoke(selected!!)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // No selection is not allowed
            }
        }
        return parent
    }

    /**
     * No rows are clickable, selection is exclusively done by the spinner
     */
    override fun rowClicked() {
        DebugLog.e("The row of a picker element should not be clickable.")
    }
}
