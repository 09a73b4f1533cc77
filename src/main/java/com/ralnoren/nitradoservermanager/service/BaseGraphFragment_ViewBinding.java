/*
 * Binds the graph fragment's two spinners and its line chart from a root view, and clears them on
 * unbind. The class can be subclassed, and @CallSuper requires overriding unbind methods to call
 * this one.
 */
package com.ralnoren.nitradoservermanager.service;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.ralnoren.nitradoservermanager.R;

public class BaseGraphFragment_ViewBinding implements Unbinder {
  private BaseGraphFragment target;

  @UiThread
  public BaseGraphFragment_ViewBinding(BaseGraphFragment target, View source) {
    this.target = target;

    // The optional lookups leave a field null when its id is absent from the layout.
    target.graphSpinner = Utils.findOptionalViewAsType(source, R.id.graphSpinner, "field 'graphSpinner'", Spinner.class);
    target.timeSpinner = Utils.findOptionalViewAsType(source, R.id.timeSpinner, "field 'timeSpinner'", Spinner.class);
    // The chart is the charting library's LineChart type, so the view found under this id must be
    // of that class.
    target.chart = Utils.findOptionalViewAsType(source, R.id.chart, "field 'chart'", LineChart.class);
  }

  /**
   * Throws if the bindings were already cleared. Otherwise it drops the target, then nulls all
   * three fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    BaseGraphFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.graphSpinner = null;
    target.timeSpinner = null;
    target.chart = null;
  }
}
