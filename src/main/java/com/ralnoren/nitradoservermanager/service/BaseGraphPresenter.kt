/*
 * Base presenter for graph screens. It keeps the available graphs and times and the current pick
 * of each, and loads data through subclass hooks. It redraws by pushing getCurrentData to the
 * view. Subclasses must fill graphs and times before loadData runs.
 */
package com.ralnoren.nitradoservermanager.service

import com.github.mikephil.charting.data.Entry
import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter

import net.ralnoren.api.services.Service

abstract class BaseGraphPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<BaseGraphView>(appContext, serviceId) {

  protected var graphs: List<String>? = null
  protected var times: List<String>? = null

  protected var currentGraph: String? = null
  protected var currentTime: String? = null

  fun init() {

  }

  override fun loadData(service: Service) {
    // Takes the first time and the first graph; this throws if either list is null or empty.
    val time = times!![0]
    currentTime = times!![0]
    currentGraph = graphs!![0]

    loadDataForTime(time) {
      view?.hideLoadingIndicator()
    }
  }

  fun onGraphSelected(graph: String) {
    currentGraph = graph
    redraw()
  }

  fun onTimeSelected(time: String) {
    currentTime = time

    // A time that is already loaded redraws at once. Any other time loads first, with the loading
    // indicator shown until the callback hides it and redraws.
    if (hasValueForTime(time)) {
      redraw()
    } else {
      view?.showLoadingIndicator()
      loadDataForTime(time) {
        view?.hideLoadingIndicator()
        redraw()
      }
    }
  }

  private fun redraw() {
    view?.showEntries(getCurrentData())
  }

  abstract fun hasValueForTime(time: String): Boolean

  abstract fun getCurrentData(): List<Entry>?

  abstract fun loadDataForTime(time: String, callback: () -> Unit)
}
