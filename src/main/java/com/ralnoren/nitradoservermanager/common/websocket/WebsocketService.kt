/*
 * Starts and stops a websocket for a service and keeps the listeners that receive its messages.
 */
package com.ralnoren.nitradoservermanager.common.websocket

import net.ralnoren.api.services.Service

interface WebsocketService {
    fun startWebsocketForService(service: Service)
    fun stopWebsocket()
    fun addListener(listener: WebsocketListener?)
    fun removeListener(listener: WebsocketListener?)
}
