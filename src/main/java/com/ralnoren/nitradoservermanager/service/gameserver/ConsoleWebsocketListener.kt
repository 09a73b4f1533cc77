package com.ralnoren.nitradoservermanager.service.gameserver

import com.google.gson.JsonElement
import com.ralnoren.nitradoservermanager.common.websocket.WebsocketListener

abstract class ConsoleWebsocketListener : WebsocketListener {
    override fun onMessage(type: String, data: JsonElement) {
        // Data must be a JSON object for every type, since it is read before the type check.
        val json = data.asJsonObject

        // Only "console" messages are forwarded; both the "message" and "buffer" fields are
        // required.
        if (type == "console") {
            val message = json.get("message").asString
            val buffer = json.get("buffer").asBoolean
            onMessage(message, buffer)
        }
    }

    abstract fun onMessage(message: String, buffer: Boolean)
}
