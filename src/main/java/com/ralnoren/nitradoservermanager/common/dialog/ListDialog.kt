/*
 * Shows a titled list of choices and runs the tapped choice's action. Chained addOption calls fix
 * the display order before show builds the dialog.
 */
package com.ralnoren.nitradoservermanager.common.dialog

import android.content.Context

class ListDialog(context: Context, message: String) : Dialog(context, message) {

    private val options: ArrayList<ListDialogOption> = ArrayList()

    fun addOption(option: ListDialogOption): ListDialog {
        options.add(option)
        return this
    }

    override fun show() {

        // Item i is options[i], so the index passed to the click handler maps straight back to the
        // tapped option.
        val items = Array<CharSequence>(options.size, { i -> options[i].name })

        val builder = android.support.v7.app.AlertDialog.Builder(context)
        builder.setTitle(message)
        builder.setItems(items, { dialog, which ->
            options[which].action()
        })
        builder.show()

    }

}
