/*
 * Runs the game server console: loadData checks the websocket preference and stops with an error
 * on the view if websockets are off. Otherwise it starts the service's websocket and registers a
 * listener that routes console messages to the view on the UI thread. It then starts a background
 * thread that requests the app_server endpoint every two minutes while running is true. Commands
 * go out through NitrapiExecTask, which clears the input box when done. destroy stops the polling
 * loop through the shared running flag and an interrupt, and removes the listener.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.websocket.WebsocketListener

import net.ralnoren.api.common.exceptions.NitrapiErrorException
import net.ralnoren.api.common.exceptions.NitrapiHttpException
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.Gameserver

class ConsolePresenter(val appContext: AppContext, serviceId: Int) : BaseServicePresenter<ConsoleView>(appContext, serviceId) {

    /**
     * Created once on the first websocket-enabled loadData and reused after that; destroy removes
     * it from the websocket service.
     */
    private var websocketListener: WebsocketListener? = null

    /**
     * Stays null until loadData runs, and onSendButtonClicked ignores clicks while it is null.
     */
    internal var server: Gameserver? = null

    /**
     * Volatile because destroy writes this flag on one thread while the ping thread reads it in
     * its loop condition.
     */
    @Volatile
    var running: Boolean = false

    private var pingThread: Thread? = null

    override fun setup() {
        appContext.getAnalyticsService().event("gameserver_console")
        appContext.getMenuService().showServiceMenu(serviceId)
    }

    override fun destroy() {
        this.running = false
        if (null != this.pingThread) {
            // The interrupt wakes the ping thread from its sleep, so it sees running as false
            // without waiting out the two minutes.
            this.pingThread!!.interrupt()
        }
        appContext.getWebsocketService().removeListener(websocketListener)
    }

    override fun loadData(service: Service) {
        // The service must be a Gameserver; any other type makes the cast throw.
        this.server = service as Gameserver

        // When websockets are turned off, this returns before the websocket, listener and ping
        // thread start.
        if (!appContext.getPreferencesService().getBoolean("use_websockets", true)) {
            val v = view
            v?.hideLoadingIndicator()
            v?.showNoWebsocketsError()
            return
        }
        appContext.getWebsocketService().startWebsocketForService(service)


        if (null == websocketListener) {
            websocketListener = object : ConsoleWebsocketListener() {
                override fun onMessage(message: String, buffer: Boolean) {
                    Utils.runOnUiThread(Runnable {
                        // buffer true adds the message to the existing log; false replaces the log
                        // with it.
                        if (buffer) {
                            view?.appendText(message)
                        } else {
                            view?.setText(message)
                        }
                    })
                }
            }
        }
        appContext.getWebsocketService().addListener(websocketListener)

        this.openConnection()

        view?.hideLoadingIndicator()
    }

    /**
     * Each call sets running and starts a new thread; pingThread keeps only the latest one.
     */
    fun openConnection() {
        this.running = true

        // Periodically requests the app server endpoint while the console is open
        this.pingThread = Thread(Runnable {
            while (this.running) {
                try {
                    // The response is ignored; after a successful call the thread sleeps 2 * 60 *
                    // 1000 = 120000 ms.
                    appContext.getNitrapiCache().nitrapi!!.dataGet("/services/" + this.server!!.id + "/gameservers/app_server")
                    Thread.sleep((2 * 60 * 1000).toLong())
                } catch (e: NitrapiErrorException) {
                    Utils.runOnUiThread(Runnable {
                        view?.setText(e.message ?: "")
                    })
                    this.running = false
                } catch (e: NitrapiHttpException) {
                    try {
                        // After an HTTP failure the loop retries after 12 * 1000 = 12000 ms
                        // instead of two minutes; an interrupt during this wait ends the loop.
                        Thread.sleep((12 * 1000).toLong())
                    } catch (ignored: InterruptedException) {
                        this.running = false
                    }

                } catch (e: Exception) {
                    // Any other failure ends the loop, including an interrupt during the
                    // two-minute sleep.
                    this.running = false
                }
            }
        })
        this.pingThread!!.start()
    }

    fun onSendButtonClicked(command: String) {
        if (null == server) {
            return
        }

        // The first block sends the command and the second clears the input; the task is started
        // with this presenter.
        NitrapiExecTask(
                {
                    server?.sendCommand(command)
                },
                {
                    view?.clearCommandText()
                }
        ).start(this)
    }

}
