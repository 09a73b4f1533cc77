package com.ralnoren.nitradoservermanager.common.websocket

import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketException
import com.neovisionaries.ws.client.WebSocketFactory
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.main.MainActivity
import net.ralnoren.api.services.Service
import java.io.IOException

/**
 * Owns at most one socket at a time. The listener set is handed to the adapter by reference, so
 * listeners added after start still receive messages.
 */
class AndroidWebsocketService(private var activity: MainActivity) : WebsocketService {
    private var websocket: WebSocket? = null
    private var listeners = HashSet<WebsocketListener>()
    private var adapter: WebsocketAdapter? = null

    @Synchronized
    override fun startWebsocketForService(service: Service) {
        if (!shouldOpenWebsocket()) {
            return
        }
        // The socket and its adapter are stored before the thread starts, so a second start or a
        // stop in the meantime sees them. connect() blocks, so it runs on its own thread. Failures
        // are only printed. A closed socket left in the field counts as reopenable in
        // shouldOpenWebsocket.
        val socket = WebSocketFactory().createSocket(System.getProperty("websocket.url", "wss://websocket.example:9001"))
        websocket = socket
        val adapter = WebsocketAdapter(activity.appContext.analyticsService, service, listeners, this::takeSocket)
        this.adapter = adapter
        Thread(Runnable {
            try {
                DebugLog.d("Open websocket.")
                // 60000 ms, so one ping per minute.
                socket.setPingInterval(60000L)

                socket.addListener(adapter).connect()
            } catch (e: WebSocketException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }).start()
    }

    @Synchronized
    override fun stopWebsocket() {
        if (websocket != null) {
            DebugLog.d("Close Websocket.")
            websocket?.sendClose()
            // This also empties the adapter's set, because both hold the same HashSet.
            synchronized(listeners) { listeners.clear() }
            websocket = null
            // A socket of this adapter that connects later is closed by it, see takeSocket.
            adapter = null
        }
    }

    /**
     * Called by an adapter when one of its sockets connects, the first one or one it reconnected.
     * Only the current adapter's socket is kept, and stopWebsocket closes it; the socket of an
     * adapter that a stop or a later start replaced is refused.
     */
    @Synchronized
    private fun takeSocket(owner: WebsocketAdapter, socket: WebSocket): Boolean {
        if (owner !== adapter) {
            return false
        }
        websocket = socket
        return true
    }

    override fun addListener(listener: WebsocketListener?) {
        if (listener == null) {
            return
        }
        DebugLog.v("add listener")
        synchronized(listeners) { listeners.add(listener) }
    }

    override fun removeListener(listener: WebsocketListener?) {
        if (listener == null) {
            return
        }
        DebugLog.v("remove listener")
        synchronized(listeners) { listeners.remove(listener) }
    }

    private fun shouldOpenWebsocket(): Boolean {
        // Opens only when "use_websockets" is on (default true) and no socket is currently open.
        return activity.appContext.preferencesService.getBoolean("use_websockets", true) && (websocket == null || !websocket!!.isOpen)
    }

}
