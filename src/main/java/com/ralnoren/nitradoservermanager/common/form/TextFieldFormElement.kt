package com.ralnoren.nitradoservermanager.common.form

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.ralnoren.nitradoservermanager.R

class TextFieldFormElement(listView: ListView) : FormElement(listView) {

    private var editText: EditText? = null
    private var textCallback :  ((String?) -> Unit)? = null
    /**
     * Written by setValue and by the field's watcher as the user types, so a rebound row shows
     * the typed text again.
     */
    private var currentValue: String? = null
    private var hint: String? = null

    override val viewType: Int
        get() = 2

    /**
     * Get the value of the TextField
     * @return String
     */
    var value: String
        get() = currentValue ?: ""
        set(value) { setValue(value) }

    /**
     * Set the hint of the TextField
     * @param hint String Hint to show.
     * @return TextFieldFormElement this for chaining
     */
    fun setHint(hint: String): TextFieldFormElement {
        this.hint = hint
        return this
    }

    /**
     * Callback which gets informed, when the field changes
     * @param callback Callback to call
     * @return TextFieldFormElement this for chaining
     */
    fun setCallback(callback: (String?) -> Unit): TextFieldFormElement {
        textCallback = callback
        return this
    }

    /**
     * If it is invalid, set an error on the form item.
     * @param error String
     */
    var error: String? = null
        set(error) {
        // Has no effect until getView has bound a field.
        editText?.error = error
    }

    override fun getView(convertView: View?): View {
        val parent = convertView ?: LayoutInflater.from(listView.context).inflate(R.layout.item_textfield, null)
        val labelText = parent.findViewById<TextView>(R.id.labelText)
        labelText.text = label

        editText = parent.findViewById(R.id.editText)
        // A recycled field still carries the watcher of its last binding, maybe of another element.
        (editText?.tag as? TextWatcher)?.let { editText?.removeTextChangedListener(it) }
        editText?.hint = hint
        // This setText runs before this call's watcher is added, so filling the field here does
        // not report through that watcher.
        editText?.setText(currentValue)

        // The watcher keeps the typed text and informs the callback, if one was defined
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {
                currentValue = editable.toString()
                textCallback?.invoke(editable.toString())
            }
        }
        editText?.addTextChangedListener(watcher)
        editText?.tag = watcher

        return parent
    }

    /**
     * No reaction, the field itself is clickable
     */
    override fun rowClicked() {}

    fun setValue(value: String): TextFieldFormElement {
        // getView writes this into the field on every bind.
        this.currentValue = value
        return this
    }
}
