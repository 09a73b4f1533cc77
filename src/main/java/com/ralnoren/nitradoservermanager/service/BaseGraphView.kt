/*
 * View contract a graph presenter drives: spinner contents, chart entries (null clears the chart)
 * and the base timestamp for the x offsets.
 */
package com.ralnoren.nitradoservermanager.service

import com.github.mikephil.charting.data.Entry
import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface BaseGraphView : MvpView {

  fun showGraphs(graphs: List<String>)
  fun showTimes(times: List<String>)
  fun showEntries(entries: List<Entry>?)

  fun setInitialValue(initialValue: Long)

}
