/*
 * Asks the user for text in an alert titled with the message. It inflates a text field layout and
 * passes the entered string to the callback when Yes is pressed.
 */
package com.ralnoren.nitradoservermanager.common.dialog

import android.content.Context
import android.support.design.widget.TextInputLayout
import android.view.LayoutInflater
import android.widget.EditText

import com.ralnoren.nitradoservermanager.R

class YesNoTextDialog(context: Context, message: String) : Dialog(context, message) {

    private var hint: String? = null
    private var callback: ((inputText: String) -> (Unit))? = null

    fun setHint(hint: String): YesNoTextDialog {
        this.hint = hint
        return this
    }

    fun setCallback(callback: (inputText: String) -> (Unit)): YesNoTextDialog {
        this.callback = callback
        return this
    }

    override fun show() {
        val builder = android.support.v7.app.AlertDialog.Builder(context)
        builder.setTitle(message)

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_text_field, null)
        // With no hint set, the layout keeps the hint it was inflated with.
        if (hint != null) {
            val dialogTextLayout = view.findViewById(R.id.dialogTextHint) as TextInputLayout
            dialogTextLayout.hint = hint
        }
        builder.setView(view)

        // The text is read only inside the Yes handler, so the callback receives it as it stands
        // when Yes is tapped.
        val text = view.findViewById(R.id.dialogText) as EditText
        // Unlike YesNoDialog, an unset callback drops the Yes button entirely, leaving only No.
        if (callback != null) builder.setPositiveButton(R.string.yes, { dialog, which -> callback?.invoke(text.text.toString()) })
        builder.setNegativeButton(R.string.no, null)
        builder.show()
    }
}
