package com.ralnoren.nitradoservermanager.common.websocket

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketException
import com.neovisionaries.ws.client.WebSocketFrame
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.UnexpectedValueException
import com.ralnoren.nitradoservermanager.common.analytics.AnalyticsService
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.Gameserver

/**
 * The listener set is shared with AndroidWebsocketService, so addListener/removeListener here
 * change the service's set too. Both lock the set while they change or read it. connected tells
 * the service of each socket that connects and returns whether the service keeps it.
 */
class WebsocketAdapter(private val analyticsService: AnalyticsService, private val service: Service, private var listeners: HashSet<WebsocketListener>, private val connected: (WebsocketAdapter, WebSocket) -> Boolean) : WebSocketAdapter() {
    private var receivedError = false

    public override fun onConnected(websocket: WebSocket, headers: Map<String, List<String>>?) {
        // A socket the service no longer wants, because it was stopped or started anew while this
        // one connected, is closed instead of logged in.
        if (!connected(this, websocket)) {
            websocket.disconnect()
            return
        }
        // Only a Gameserver carries the websocket token. Any other service is reported to
        // analytics and no login is sent.
        if (service !is Gameserver) {
            analyticsService.error(UnexpectedValueException("${service.javaClass} is not a Gameserver and still wants websockets?"))
            return
        }
        DebugLog.d("Websocket connected.")
        // The login must be the first frame after connecting, with id, label and token.
        websocket.sendText("{\"action\":\"login\",\"data\":{\"service_id\":${service.id},\"label\":${Gson().toJson(service.label)},\"token\":\"${service.websocketToken}\"}}")
    }

    public override fun onTextMessage(websocket: WebSocket, text: String) {
        DebugLog.v("Websocket received: $text.")
        val parser = JsonParser()
        val element: JsonElement = parser.parse(text)
        val message = element.asJsonObject
        // Text that is not a JSON object with a string "type" throws here, before any listener
        // runs.
        val type = message["type"].asString
        val data = message["data"]
        for (listener in synchronized(listeners) { listeners.toList() }) {
            listener.onMessage(type, data)
        }
    }

    public override fun onDisconnected(websocket: WebSocket, serverCloseFrame: WebSocketFrame?, clientCloseFrame: WebSocketFrame?, closedByServer: Boolean) {
        DebugLog.d("Websocket disconnected (closedByServer: $closedByServer).")
        // Reconnects only when an error preceded the disconnect, so a plain close such as
        // stopWebsocket's does not reconnect. The flag is cleared first, so each error allows one
        // retry. The new socket keeps this adapter, so onConnected hands it to the service.
        if (receivedError) {
            DebugLog.d("Try to reconnect...")
            receivedError = false
            websocket.recreate().connect()
        }
    }

    public override fun onError(websocket: WebSocket, cause: WebSocketException) {
        DebugLog.d("Websocket error.")
        // Only marks the error; the reconnect happens in onDisconnected.
        receivedError = true
    }

    fun addListener(listener: WebsocketListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun removeListener(listener: WebsocketListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

}
