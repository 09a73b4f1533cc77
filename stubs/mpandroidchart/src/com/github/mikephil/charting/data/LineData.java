// Stand-in for MPAndroidChart's LineData: the line data sets a LineChart shows.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LineData {
  private final List<LineDataSet> dataSets;

  public LineData(LineDataSet... dataSets) {
    // Unmodifiable in this stub, unlike the library's list, which accepts added data sets.
    this.dataSets = Collections.unmodifiableList(Arrays.asList(dataSets));
  }

  public List<LineDataSet> getDataSets() {
    return dataSets;
  }

  public int getEntryCount() {
    int count = 0;
    for (LineDataSet set : dataSets) count += set.getEntries().size();
    return count;
  }
}
