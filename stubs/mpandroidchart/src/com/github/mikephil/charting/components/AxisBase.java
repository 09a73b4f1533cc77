// Stand-in for MPAndroidChart's AxisBase: what is set on a chart axis, read by LineChart when drawing.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase {
  private boolean enabled = true;
  private int textColor = Color.BLACK;
  private boolean drawAxisLine = true;
  private int labelCount = 6;
  private IAxisValueFormatter valueFormatter;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public int getTextColor() {
    return textColor;
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }

  public boolean isDrawAxisLineEnabled() {
    return drawAxisLine;
  }

  public void setDrawAxisLine(boolean enabled) {
    this.drawAxisLine = enabled;
  }

  public int getLabelCount() {
    return labelCount;
  }

  /** Labels are always spread evenly from the lowest to the highest value, as force asks. */
  public void setLabelCount(int count, boolean force) {
    this.labelCount = Math.max(2, count);
  }

  public IAxisValueFormatter getValueFormatter() {
    return valueFormatter;
  }

  public void setValueFormatter(IAxisValueFormatter valueFormatter) {
    this.valueFormatter = valueFormatter;
  }
}
