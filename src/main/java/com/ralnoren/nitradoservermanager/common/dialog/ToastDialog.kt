/*
 * Shows the message as a short toast: no title, no buttons, nothing to dismiss.
 */
package com.ralnoren.nitradoservermanager.common.dialog

import android.content.Context
import android.widget.Toast

class ToastDialog(context: Context, message: String) : Dialog(context, message) {
    override fun show() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
