// Stand-in for MPAndroidChart's Description: the chart's description; the app only removes it.
package com.github.mikephil.charting.components;

public class Description {
}
