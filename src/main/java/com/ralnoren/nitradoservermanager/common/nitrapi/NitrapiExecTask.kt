/*
 * Runs an action with no result on a background thread, then posts the finished callback to the
 * main thread, or posts any exception as a RalnorenError to the error handler. start binds the
 * task to the host, which also becomes the error handler unless setErrorHandler was called first.
 * restart runs the action again on a new thread. cancel drops the handler and interrupts the
 * thread. A watchdog exits the process if start has not been called within two seconds of
 * construction.
 */
package com.ralnoren.nitradoservermanager.common.nitrapi

import android.os.Handler
import android.os.Looper
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.RalnorenError

class NitrapiExecTask(private val run: () -> Unit, private val finished: () -> Unit) : NitrapiTask {
    private var errorHandler: NitrapiErrorHandler? = null
    private var thread: Thread? = null

    /**
     * The Exception is created here so that its stack trace shows where the unstarted task was
     * constructed.
     */
    init {
        // Aborts the app if the task was created but not started within two seconds
        val stacktrace = Exception()
        Thread {
            Thread.sleep(2000)
            if (thread == null) {
                DebugLog.e("NitrapiExecTask created, but not started!!!")
                stacktrace.printStackTrace()
                System.exit(1)
            }
        }.start()
    }

    fun setErrorHandler(errorHandler: NitrapiErrorHandler) {
        this.errorHandler = errorHandler
    }

    override fun start(bindTo: NitrapiTaskHost) {
        if (errorHandler == null) {
            errorHandler = bindTo
        }
        bindTo.bind(this)
        startTask()
    }

    private fun startTask() {
        thread = Thread {
            try {
                run()
                runOnUiThread(Runnable { finished() })
            } catch (e: InterruptedException) {
                DebugLog.i("Exec Task interrupted")
            } catch (e: Exception) {
                runOnUiThread(Runnable {
                    errorHandler?.onError(RalnorenError(e, this))
                })
            }
        }
        thread?.start()
    }

    override fun restart() {
        startTask()
    }

    private fun runOnUiThread(runnable: Runnable) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(runnable)
    }

    override fun cancel() {
        // The handler is cleared before the interrupt, so a failure after cancel reaches no
        // handler, and an interruption is only logged.
        errorHandler = null
        thread?.interrupt()
    }
}
