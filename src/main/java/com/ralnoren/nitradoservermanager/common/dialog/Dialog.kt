package com.ralnoren.nitradoservermanager.common.dialog

import android.content.Context

/**
 * A message to show; each kind decides how in show().
 */
abstract class Dialog(protected val context: Context, protected val message: String) {
    abstract fun show()
}
