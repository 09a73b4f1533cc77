/*
 * Gets each websocket text message as its type string and data element.
 */
package com.ralnoren.nitradoservermanager.common.websocket

import com.google.gson.JsonElement

interface WebsocketListener {
    fun onMessage(type: String, data: JsonElement)
}
