/*
 * Runs a producer on a background thread and hands its result to the finished callback on the main
 * thread, or posts any exception as a RalnorenError to the error handler. start binds the task to
 * the host, which handles errors unless setErrorHandler came first. restart reruns the producer on
 * a new thread. cancel clears the handler and interrupts the thread. A watchdog exits the process
 * if start has not been called within two seconds of construction.
 */
package com.ralnoren.nitradoservermanager.common.nitrapi

import android.os.Handler
import android.os.Looper
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.RalnorenError

class NitrapiFetchTask<T>(private val run: () -> T, private val finished: (T) -> Unit) : NitrapiTask {
    private var errorHandler: NitrapiErrorHandler? = null
    private var thread: Thread? = null

    init {
        // Aborts the app if the task was created but not started within two seconds
        val stacktrace = Exception()
        Thread {
            Thread.sleep(2000)
            if (thread == null) {
                DebugLog.e("NitrapiFetchTask created, but not started!!!")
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
                // The result is captured by the posted Runnable, so finished receives it on the
                // main thread.
                val result = run()
                runOnUiThread(Runnable { finished(result) })
            } catch (e: InterruptedException) {
                DebugLog.i("Task interrupted")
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
        // Clearing the handler first means a later failure is not reported, and an
        // InterruptedException is only logged.
        errorHandler = null
        thread?.interrupt()
    }
}
