/*
 * Modal alert with the message, an optional title and a single OK button; setTitle returns this,
 * so calls chain before show().
 */
package com.ralnoren.nitradoservermanager.common.dialog

import android.content.Context

class OkDialog(context: Context, message: String) : Dialog(context, message) {

    private var title: String? = null

    fun setTitle(title: String): OkDialog {
        this.title = title
        return this
    }

    override fun show() {
        val builder = android.support.v7.app.AlertDialog.Builder(context)
        if (this.title != null) builder.setTitle(this.title!!)
        builder.setMessage(this.message)
        // A null listener still closes the dialog on OK.
        builder.setPositiveButton(android.R.string.ok, null)
        builder.show()
    }
}
