/*
 * Builds and shows a yes/no alert. Its title and both button handlers are optional and are set
 * through chained setters before show is called.
 */
package com.ralnoren.nitradoservermanager.common.dialog

import android.content.Context

import com.ralnoren.nitradoservermanager.R

class YesNoDialog(context: Context, message: String) : Dialog(context, message) {

    private var title: String? = null
    private var callback: (() -> (Unit))? = null
    private var noCallback: (() -> (Unit))? = null

    fun setTitle(title: String): YesNoDialog {
        this.title = title
        return this
    }

    fun setCallback(callback: () -> (Unit)): YesNoDialog {
        this.callback = callback
        return this
    }

    fun setNoCallback(callback: () -> (Unit)): YesNoDialog {
        this.noCallback = callback
        return this
    }

    override fun show() {
        val builder = android.support.v7.app.AlertDialog.Builder(context)
        // When no title is set it is skipped, leaving the message as the only text.
        if (this.title != null) builder.setTitle(this.title!!)
        builder.setMessage(this.message)
        // Without a callback the Yes button still appears, but with a null listener no handler
        // runs and the button only dismisses the dialog.
        if (callback != null) builder.setPositiveButton(R.string.yes, { dialog, which -> callback?.invoke() }) else builder.setPositiveButton(R.string.yes, null)
        // The No button follows the same rule: an unset noCallback leaves a button that just
        // closes the dialog.
        if (noCallback != null) builder.setNegativeButton(R.string.no, { dialog, which -> noCallback?.invoke() }) else builder.setNegativeButton(R.string.no, null)
        builder.show()
    }

}
