/*
 * Pairs a list entry's visible text with the action run when it is tapped.
 */
package com.ralnoren.nitradoservermanager.common.dialog

class ListDialogOption(internal var name: String, internal var action: () -> Unit)
