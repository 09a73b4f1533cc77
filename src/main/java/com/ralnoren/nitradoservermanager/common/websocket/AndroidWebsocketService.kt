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

    override fun startWebsocketForService(service: Service) {
        if (!shouldOpenWebsocket()) {
            return
        }
        // connect() blocks, so it runs on its own thread. Failures are only printed. A closed
        // socket left in the field counts as reopenable in shouldOpenWebsocket.
        Thread(Runnable {
            try {
                DebugLog.d("Open websocket.")
                websocket = WebSocketFactory().createSocket(System.getProperty("websocket.url", "wss://websocket.example:9001"))
                // 60000 ms, so one ping per minute.
                websocket?.setPingInterval(60000L)

                adapter = WebsocketAdapter(activity.appContext.analyticsService, service, listeners)
                websocket?.addListener(this.adapter)?.connect()
            } catch (e: WebSocketException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }).start()
    }

    override fun stopWebsocket() {
        if (websocket != null) {
            DebugLog.d("Close Websocket.")
            websocket?.sendClose()
            // This also empties the adapter's set, because both hold the same HashSet.
            listeners.clear()
            websocket = null
            adapter = null
        }
    }

    override fun addListener(listener: WebsocketListener?) {
        if (listener == null) {
            return
        }
        DebugLog.v("add listener")
        listeners.add(listener)
    }

    override fun removeListener(listener: WebsocketListener?) {
        if (listener == null) {
            return
        }
        DebugLog.v("remove listener")
        listeners.remove(listener)
    }

    private fun shouldOpenWebsocket(): Boolean {
        // Opens only when "use_websockets" is on (default true) and no socket is currently open.
        return activity.appContext.preferencesService.getBoolean("use_websockets", true) && (websocket == null || !websocket!!.isOpen)
    }

}
