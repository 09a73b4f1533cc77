package com.ralnoren.nitradoservermanager.service.gameserver

import com.google.gson.JsonElement
import com.ralnoren.nitradoservermanager.common.websocket.WebsocketListener

abstract class ConsoleWebsocketListener : WebsocketListener {
    override fun onMessage(type: String, data: JsonElement) {
        // Only "console" messages are read and forwarded; both the "message" and "buffer" fields
        // are required.
        if (type == "console") {
            val json = data.asJsonObject
            val message = json.get("message").asString
            val buffer = json.get("buffer").asBoolean
            onMessage(message, buffer)
        }
    }

    abstract fun onMessage(message: String, buffer: Boolean)
}
