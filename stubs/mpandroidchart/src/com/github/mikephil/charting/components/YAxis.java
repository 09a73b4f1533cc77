// Stand-in for MPAndroidChart's YAxis: a vertical axis of a LineChart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
  private float axisMinimum = Float.NaN;

  /** The fixed lowest value, or NaN when the lowest entry decides. */
  public float getAxisMinimum() {
    return axisMinimum;
  }

  public void setAxisMinimum(float min) {
    this.axisMinimum = min;
  }
}
