// Stand-in for MPAndroidChart's MarkerView: a layout drawn by LineChart over the touched point.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {
  public MarkerView(Context context, int layoutResource) {
    super(context);
    LayoutInflater.from(context).inflate(layoutResource, this);
  }

  /** Called with the touched entry before drawing; sizes the view to its content. */
  public void refreshContent(Entry e, Highlight highlight) {
    int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    measure(unspecified, unspecified);
    layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
  }

  /** Where the marker's top-left corner lies relative to the touched point. */
  public MPPointF getOffset() {
    return new MPPointF(0f, 0f);
  }
}
