/*
 * Turns websocket messages into typed gameserver events: onMessage chooses by message type,
 * deserializes the JSON with nitrapi into a Status or Query, and passes it to the matching
 * abstract handler that a subclass implements.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.google.gson.JsonElement
import com.ralnoren.nitradoservermanager.common.websocket.WebsocketListener
import net.ralnoren.api.Nitrapi
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.gameservers.Query

abstract class GameserverWebsocketListener(private val nitrapi: Nitrapi) : WebsocketListener {

    override fun onMessage(type: String, data: JsonElement) {
        // Messages of any other type are ignored.
        when (type) {
            "status" -> {
                val status = nitrapi.fromJson(data, Gameserver.Status::class.java)
                onStatus(status)
            }
            "query" -> {
                val query = nitrapi.fromJson(data, Query::class.java)
                onQuery(query)
            }
        }
    }

    abstract fun onStatus(status: Gameserver.Status)

    abstract fun onQuery(query: Query)

}
