// Stand-in for MPAndroidChart's LineChart: a plain view that keeps its LineData and draws it as lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A plain View, whereas MPAndroidChart's LineChart is a ViewGroup through its Chart base.
 */
public class LineChart extends View {
  private final XAxis xAxis = new XAxis();
  private final YAxis axisLeft = new YAxis();
  private final YAxis axisRight = new YAxis();
  private final Legend legend = new Legend();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Path path = new Path();
  private final DecimalFormat defaultFormat = new DecimalFormat("#.##");
  private Description description = new Description();
  private LineData data;
  private String noDataText = "No chart data available.";
  private int noDataTextColor = Color.BLACK;
  private boolean drawMarkers = true;
  private boolean touchEnabled = true;
  private MarkerView marker;
  private Highlight highlight;
  private Entry highlightEntry;
  // Drawing area and value range of the last onDraw, used to map touches back to entries.
  private float left, top, right, bottom, xMin, xMax, yMin, yMax;

  public LineChart(Context context) {
    super(context);
  }

  public LineChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public XAxis getXAxis() {
    return xAxis;
  }

  public YAxis getAxisLeft() {
    return axisLeft;
  }

  public YAxis getAxisRight() {
    return axisRight;
  }

  /**
   * Kept only: onDraw never draws a legend, whereas MPAndroidChart draws one when it is enabled.
   */
  public Legend getLegend() {
    return legend;
  }

  public Description getDescription() {
    return description;
  }

  /**
   * Kept only: onDraw never draws the description, whereas MPAndroidChart draws its text in a
   * corner of the chart.
   */
  public void setDescription(Description description) {
    this.description = description;
  }

  public LineData getData() {
    return data;
  }

  /** Replaces the data; null shows the no-data text. Clears any highlight. */
  public void setData(LineData data) {
    this.data = data;
    highlight = null;
    highlightEntry = null;
  }

  public void setNoDataText(String text) {
    this.noDataText = text;
  }

  public void setNoDataTextColor(int color) {
    this.noDataTextColor = color;
  }

  /** This chart never zooms, whatever is set. */
  public void setScaleEnabled(boolean enabled) {
  }

  public void setDrawMarkers(boolean enabled) {
    this.drawMarkers = enabled;
  }

  public void setTouchEnabled(boolean enabled) {
    this.touchEnabled = enabled;
  }

  public MarkerView getMarker() {
    return marker;
  }

  public void setMarker(MarkerView marker) {
    this.marker = marker;
  }

  private boolean hasData() {
    return data != null && data.getEntryCount() > 0;
  }

  private float px(float x) {
    return left + (x - xMin) / (xMax - xMin) * (right - left);
  }

  private float py(float y) {
    return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
  }

  private String label(AxisBase axis, float value) {
    return axis.getValueFormatter() != null
        ? axis.getValueFormatter().getFormattedValue(value, axis) : defaultFormat.format(value);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!touchEnabled || !hasData() || right <= left) return super.onTouchEvent(event);
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
      // Highlights the entry drawn nearest to the touch, measured along x.
      float best = Float.MAX_VALUE;
      List<LineDataSet> sets = data.getDataSets();
      for (int i = 0; i < sets.size(); i++) {
        for (Entry e : sets.get(i).getEntries()) {
          float d = Math.abs(px(e.getX()) - event.getX());
          if (d < best) {
            best = d;
            highlightEntry = e;
            highlight = new Highlight(e.getX(), e.getY(), i);
          }
        }
      }
      invalidate();
    }
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float density = getResources().getDisplayMetrics().density;
    float pad = 4 * density;
    paint.setTextSize(10 * density);
    paint.setStyle(Paint.Style.FILL);
    if (!hasData()) {
      paint.setColor(noDataTextColor);
      paint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, paint);
      return;
    }

    xMin = Float.MAX_VALUE;
    xMax = -Float.MAX_VALUE;
    yMin = Float.MAX_VALUE;
    yMax = -Float.MAX_VALUE;
    for (LineDataSet set : data.getDataSets()) {
      for (Entry e : set.getEntries()) {
        xMin = Math.min(xMin, e.getX());
        xMax = Math.max(xMax, e.getX());
        yMin = Math.min(yMin, e.getY());
        yMax = Math.max(yMax, e.getY());
      }
    }
    // Only the left axis's minimum overrides the data range here, whereas in MPAndroidChart each Y
    // axis keeps its own range.
    if (!Float.isNaN(axisLeft.getAxisMinimum())) yMin = axisLeft.getAxisMinimum();
    if (yMax <= yMin) yMax = yMin + 1;
    if (xMax <= xMin) xMax = xMin + 1;

    float textHeight = paint.getTextSize();
    float yLabelWidth = Math.max(paint.measureText(label(axisLeft, yMax)), paint.measureText(label(axisLeft, yMin)));
    left = pad + (axisLeft.isEnabled() ? yLabelWidth + pad : 0);
    right = getWidth() - pad - (axisRight.isEnabled() ? yLabelWidth + pad : 0);
    top = pad + textHeight / 2;
    bottom = getHeight() - pad - (xAxis.isEnabled() ? textHeight + pad : 0);
    if (right <= left || bottom <= top) return;

    drawAxes(canvas, pad, textHeight);
    for (LineDataSet set : data.getDataSets()) drawDataSet(canvas, set, density);
    drawHighlight(canvas, density);
  }

  private void drawAxes(Canvas canvas, float pad, float textHeight) {
    paint.setStrokeWidth(1);
    if (xAxis.isEnabled()) {
      paint.setColor(xAxis.getTextColor());
      if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(left, bottom, right, bottom, paint);
      int n = xAxis.getLabelCount();
      for (int i = 0; i < n; i++) {
        float value = xMin + i * (xMax - xMin) / (n - 1);
        boolean keepInside = xAxis.isAvoidFirstLastClippingEnabled();
        paint.setTextAlign(keepInside && i == 0 ? Paint.Align.LEFT
            : keepInside && i == n - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
        canvas.drawText(label(xAxis, value), px(value), bottom + pad + textHeight, paint);
      }
    }
    YAxis[] axes = {axisLeft, axisRight};
    for (YAxis axis : axes) {
      if (!axis.isEnabled()) continue;
      boolean isLeft = axis == axisLeft;
      float x = isLeft ? left : right;
      paint.setColor(axis.getTextColor());
      if (axis.isDrawAxisLineEnabled()) canvas.drawLine(x, top, x, bottom, paint);
      paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
      int n = axis.getLabelCount();
      for (int i = 0; i < n; i++) {
        float value = yMin + i * (yMax - yMin) / (n - 1);
        canvas.drawText(label(axis, value), isLeft ? x - pad : x + pad, py(value) + textHeight / 3, paint);
      }
    }
  }

  private void drawDataSet(Canvas canvas, LineDataSet set, float density) {
    List<Entry> entries = set.getEntries();
    if (entries.isEmpty()) return;
    path.reset();
    for (int i = 0; i < entries.size(); i++) {
      Entry e = entries.get(i);
      if (i == 0) path.moveTo(px(e.getX()), py(e.getY()));
      else path.lineTo(px(e.getX()), py(e.getY()));
    }
    if (set.isDrawFilledEnabled()) {
      Path fill = new Path(path);
      fill.lineTo(px(entries.get(entries.size() - 1).getX()), bottom);
      fill.lineTo(px(entries.get(0).getX()), bottom);
      fill.close();
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(set.getFillColor());
      paint.setAlpha(85);
      canvas.drawPath(fill, paint);
    }
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(density);
    paint.setColor(set.getColor());
    canvas.drawPath(path, paint);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextAlign(Paint.Align.CENTER);
    for (Entry e : entries) {
      if (set.isDrawCirclesEnabled()) canvas.drawCircle(px(e.getX()), py(e.getY()), 4 * density, paint);
      if (set.isDrawValuesEnabled()) {
        // Values always use the "#.##" format here, whereas MPAndroidChart formats them with the
        // data set's value formatter.
        canvas.drawText(defaultFormat.format(e.getY()), px(e.getX()), py(e.getY()) - 6 * density, paint);
      }
    }
  }

  private void drawHighlight(Canvas canvas, float density) {
    if (highlight == null || highlight.getDataSetIndex() >= data.getDataSets().size()) return;
    float x = px(highlight.getX());
    float y = py(highlight.getY());
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(density);
    paint.setColor(data.getDataSets().get(highlight.getDataSetIndex()).getHighLightColor());
    // Only the vertical highlight line is drawn, whereas MPAndroidChart also draws a horizontal
    // one by default.
    canvas.drawLine(x, top, x, bottom, paint);
    if (!drawMarkers || marker == null) return;
    marker.refreshContent(highlightEntry, highlight);
    MPPointF offset = marker.getOffset();
    float mx = Math.max(0, Math.min(x + offset.x, getWidth() - marker.getWidth()));
    float my = Math.max(0, Math.min(y + offset.y, getHeight() - marker.getHeight()));
    canvas.save();
    canvas.translate(mx, my);
    marker.draw(canvas);
    canvas.restore();
  }
}
