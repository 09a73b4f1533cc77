/*
 * Base fragment that shows one line chart of time-based values, with one spinner to pick the graph
 * and one to pick the time range. The presenter in basePresenter pushes graph keys, time keys, a
 * base timestamp and chart entries in through the BaseGraphView methods. Spinner picks go back to
 * it as onGraphSelected and onTimeSelected. Entry x values are offsets in seconds that are added
 * to initialValue; both the axis labels and the touch marker turn the sum into GMT clock text.
 * Subclasses supply the display text for each graph key and time key.
 */
package com.ralnoren.nitradoservermanager.service

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView

import butterknife.BindView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.KeyValuePair
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import com.ralnoren.nitradoservermanager.common.ui.SimpleAdapter
import com.ralnoren.nitradoservermanager.main.MainActivity

import java.sql.Date
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlin.jvm.JvmField

abstract class BaseGraphFragment : BaseFragment(R.layout.fragment_graph), BaseGraphView {

  companion object {
    /**
     * Bundle keys under which onSaveInstanceState stores the selected spinner positions.
     */
    private var TIME_SPINNER = "timeSpinner"
    private var GRAPH_SPINNER = "graphSpinner"
  }

  @BindView(R.id.timeSpinner)
  @JvmField
  var timeSpinner: Spinner? = null

  @BindView(R.id.graphSpinner)
  @JvmField
  var graphSpinner: Spinner? = null

  @BindView(R.id.chart)
  @JvmField
  var chart: LineChart? = null

  /**
   * Receives spinner selections. It is null after onDestroy, so any later spinner callback does
   * nothing.
   */
  internal var basePresenter: BaseGraphPresenter? = null

  /**
   * Base Unix time in seconds that each entry's x offset is added to. It stays 0 until
   * setInitialValue is called.
   */
  private var initialValue: Long = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = super.onCreateView(inflater, container, savedInstanceState)

    // Styles the placeholder the chart shows while it has no data, which is also what
    // showEntries(null) brings back.
    chart?.setNoDataTextColor(Utils.getColor(context, R.color.ralnorenYellow))
    chart?.setNoDataText(i18n(R.string.loading))

    return view
  }

  override fun setInitialValue(initialValue: Long) {
    this.initialValue = initialValue
  }

  override fun showGraphs(graphs: List<String>) {
    val activty = activity
    // Refresh is switched off on the main activity once graphs are shown.
    if (activty is MainActivity) {
      activty.setRefreshEnabled(false)
    }

    // Each key is paired with its localized label in the same order, so a spinner position indexes
    // straight back into graphs.
    val items = graphs.map {
      KeyValuePair(it, localizeGraph(it))
    }

    val adapter = SimpleAdapter(context, items)

    graphSpinner?.adapter = adapter
    graphSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        basePresenter?.onGraphSelected(graphs[position])
      }

      override fun onNothingSelected(parent: AdapterView<*>) {

      }
    }
  }

  override fun showTimes(times: List<String>) {
    val items = times.map {
      KeyValuePair(it, localizeTime(it))
    }

    val adapter = SimpleAdapter(context, items)

    timeSpinner?.adapter = adapter
    timeSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        basePresenter?.onTimeSelected(times[position])
      }

      override fun onNothingSelected(parent: AdapterView<*>) {

      }
    }
  }

  override fun showEntries(entries: List<Entry>?) {
    // With no bound chart there is nothing to style or fill.
    if (chart == null) {
      return
    }

    val primaryColor = Utils.getColor(context, android.R.color.primary_text_dark)

    val xAxis = chart?.xAxis
    xAxis?.position = XAxis.XAxisPosition.BOTTOM
    xAxis?.textColor = primaryColor
    xAxis?.setDrawAxisLine(false)
    xAxis?.setAvoidFirstLastClipping(true)
    // Forces exactly three evenly spaced labels on the axis; the left axis below does the same.
    xAxis?.setLabelCount(3, true)
    xAxis?.valueFormatter = IAxisValueFormatter { value, axis -> formatTime(value) }

    chart?.axisRight?.isEnabled = false

    val leftAxis = chart?.axisLeft
    leftAxis?.setDrawAxisLine(false)
    leftAxis?.textColor = primaryColor
    leftAxis?.setLabelCount(3, true)
    // The Y axis always starts at zero, whatever the data.
    leftAxis?.axisMinimum = 0f

    chart?.legend?.isEnabled = false

    chart?.description = null
    chart?.setScaleEnabled(false)
    chart?.setDrawMarkers(true)
    chart?.setTouchEnabled(true)
    context?.let { chart?.marker = CustomMarkerView(it) }

    // Null entries clear the data, so the chart falls back to its no-data text. The axes and
    // marker are already styled for the next load.
    if (entries == null) {
      chart?.data = null
      chart?.invalidate()
      return
    }

    val dataSet = LineDataSet(entries, null)
    dataSet.color = Utils.getColor(context, R.color.ralnorenYellow)
    dataSet.setDrawCircles(false)
    dataSet.setDrawFilled(true)
    dataSet.setDrawValues(false)
    dataSet.highLightColor = primaryColor
    dataSet.fillColor = Utils.getColor(context, R.color.ralnorenYellow)

    val lineData = LineData(dataSet)
    chart?.data = lineData

    chart?.invalidate()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    graphSpinner?.let {
      val pos = it.selectedItemPosition
      // An empty or unselected spinner reports INVALID_POSITION, which is stored as 0.
      outState.putInt(GRAPH_SPINNER, if (pos == AdapterView.INVALID_POSITION) 0 else pos)
    }

    timeSpinner?.let {
      val pos = it.selectedItemPosition
      outState.putInt(TIME_SPINNER, if (pos == AdapterView.INVALID_POSITION) 0 else pos)
    }
  }

  abstract fun localizeTime(time: String): String
  abstract fun localizeGraph(graph: String): String

  // x is an offset in seconds from initialValue
  private fun formatTime(x: Float): String {
    val format = SimpleDateFormat("HH:mm", Locale.getDefault())
    format.timeZone = TimeZone.getTimeZone("GMT")
    // Seconds become milliseconds for Date. For example, initialValue 1000 and x 60.7 give
    // x.toLong() 60, so 1060 s, or 1060000 ms, printed as 00:17 in GMT.
    return format.format(Date((initialValue + x.toLong()) * 1000))
  }

  private fun formatDate(x: Float): String {
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    format.timeZone = TimeZone.getTimeZone("GMT")
    // Same conversion as formatTime but with the date included; the touch marker uses it.
    return format.format(Date((initialValue + x.toLong()) * 1000))
  }

  override fun onDestroy() {
    super.onDestroy()

    basePresenter = null
  }

  inner class CustomMarkerView(context: Context) : MarkerView(context, R.layout.marker_graph) {
    private val content: TextView = findViewById(R.id.marker)

    @SuppressLint("SetTextI18n")
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
      // Shows the date and time followed by the value rounded to at most two decimals. For
      // example, y 3.456 gives 3.46 and y 3.0 gives 3.
      content.text = "${formatDate(e!!.x)} " + DecimalFormat("#.##").format(e.y)

      super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
      // Moves the marker left by half its width and up by its full height, so it sits centered
      // above the touched point.
      return MPPointF(-(width / 2).toFloat(), -height.toFloat())
    }
  }
}
