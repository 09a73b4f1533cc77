// Stand-in for MPAndroidChart's LineDataSet: the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
  private final List<Entry> entries;
  private int color = Color.rgb(140, 234, 255);
  private int fillColor = color;
  private int highLightColor = Color.rgb(255, 187, 115);
  private boolean drawCircles = true;
  private boolean drawFilled;
  private boolean drawValues = true;

  /**
   * The label is dropped and no minimum or maximum is computed here, unlike the library, which
   * keeps the label and calculates both from the entries.
   */
  public LineDataSet(List<Entry> entries, String label) {
    this.entries = entries == null ? new ArrayList<>() : entries;
  }

  public List<Entry> getEntries() {
    return entries;
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public int getFillColor() {
    return fillColor;
  }

  public void setFillColor(int fillColor) {
    this.fillColor = fillColor;
  }

  public int getHighLightColor() {
    return highLightColor;
  }

  public void setHighLightColor(int highLightColor) {
    this.highLightColor = highLightColor;
  }

  public boolean isDrawCirclesEnabled() {
    return drawCircles;
  }

  public void setDrawCircles(boolean enabled) {
    this.drawCircles = enabled;
  }

  public boolean isDrawFilledEnabled() {
    return drawFilled;
  }

  public void setDrawFilled(boolean enabled) {
    this.drawFilled = enabled;
  }

  public boolean isDrawValuesEnabled() {
    return drawValues;
  }

  public void setDrawValues(boolean enabled) {
    this.drawValues = enabled;
  }
}
