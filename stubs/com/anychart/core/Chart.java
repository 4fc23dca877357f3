// Stand-in for AnyChart's Chart base (AnyChart is not served by the registries here): what AnyChartView draws.
package com.anychart.core;

import android.graphics.Canvas;

public abstract class Chart {

    public abstract void draw(Canvas canvas, int width, int height, float density);
}
