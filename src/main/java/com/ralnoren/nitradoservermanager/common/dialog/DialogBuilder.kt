/*
 * Hands out dialog objects tied to one MainActivity; each factory call constructs a fresh instance
 * from that activity and the given message, which the caller then configures and shows.
 */
package com.ralnoren.nitradoservermanager.common.dialog

import com.ralnoren.nitradoservermanager.main.MainActivity

class DialogBuilder(private val activity: MainActivity) {

    fun yesNo(message: String): YesNoDialog = YesNoDialog(activity, message)

    fun ok(message: String): OkDialog = OkDialog(activity, message)

    fun yesNoText(message: String): YesNoTextDialog = YesNoTextDialog(activity, message)

    fun list(message: String): ListDialog = ListDialog(activity, message)

    fun toast(message: String): ToastDialog = ToastDialog(activity, message)
}
