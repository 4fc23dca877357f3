// Stand-in for AnyChart's Cartesian chart (AnyChart is not served by the registries here): draws its bar series as plain
// horizontal bars, one row per point with its label and value, under the chart title. Animation, crosshair and tooltip
// settings are accepted and not drawn.
package com.anychart.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.Chart;
import com.anychart.core.axes.Linear;
import com.anychart.core.cartesian.series.Bar;
import com.anychart.core.ui.Crosshair;
import com.anychart.core.ui.Tooltip;
import com.anychart.data.Mapping;

import java.util.ArrayList;
import java.util.List;

public class Cartesian extends Chart {
    private final List<Bar> series = new ArrayList<>();
    private final Crosshair crosshair = new Crosshair();
    private final Tooltip tooltip = new Tooltip();
    private final Linear xAxis = new Linear();
    private final Linear yAxis = new Linear();
    private final float[] padding = new float[4];
    private String title;

    /**
     * The flag is ignored and nothing ever animates, whereas AnyChart animates the chart when it
     * is enabled.
     */
    public Cartesian animation(Boolean enabled) {
        return this;
    }

    public Cartesian padding(Number top, Number right, Number bottom, Number left) {
        padding[0] = top.floatValue();
        padding[1] = right.floatValue();
        padding[2] = bottom.floatValue();
        padding[3] = left.floatValue();
        return this;
    }

    public Crosshair crosshair() {
        return crosshair;
    }

    public Tooltip tooltip() {
        return tooltip;
    }

    public Cartesian title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Any index returns the same single x axis, whose title is kept but never drawn, whereas
     * AnyChart keeps a separate axis for each index.
     */
    public Linear xAxis(Number index) {
        return xAxis;
    }

    public Linear yAxis(Number index) {
        return yAxis;
    }

    public Bar bar(Mapping mapping) {
        Bar bar = new Bar(mapping);
        series.add(bar);
        return bar;
    }

    /**
     * AnyChart renders its charts as JavaScript inside a WebView; this stub instead paints plain
     * rows straight onto the Canvas, and draws nothing when there are no points or no height is
     * left.
     */
    @Override
    public void draw(Canvas canvas, int width, int height, float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float textSize = 12 * density;
        paint.setTextSize(textSize);
        float left = padding[3] * density;
        float right = width - padding[1] * density;
        float top = padding[0] * density;
        float bottom = height - padding[2] * density;
        if (title != null) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(title, left, top + textSize, paint);
            top += textSize * 1.5f;
        }
        if (yAxis.getTitle() != null) {
            paint.setColor(Color.GRAY);
            canvas.drawText(yAxis.getTitle(), left, bottom, paint);
            bottom -= textSize * 1.5f;
        }
        List<DataEntry> points = new ArrayList<>();
        for (Bar bar : series) {
            points.addAll(bar.getMapping().getData());
        }
        if (points.isEmpty() || bottom <= top) {
            return;
        }
        double max = 0;
        for (DataEntry point : points) {
            max = Math.max(max, Math.abs(point.getValue().doubleValue()));
        }
        float labelWidth = paint.measureText("00-00  ");
        float row = (bottom - top) / points.size();
        float barLeft = left + labelWidth;
        float barSpace = Math.max(0, right - barLeft - paint.measureText(" 000000"));
        for (int i = 0; i < points.size(); i++) {
            DataEntry point = points.get(i);
            float y = top + i * row;
            float length = max == 0 ? 0 : (float) (Math.abs(point.getValue().doubleValue()) / max * barSpace);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(point.getX()), left, y + row / 2 + textSize / 3, paint);
            paint.setColor(Color.rgb(0x64, 0xb5, 0xf6));
            canvas.drawRect(barLeft, y + row * 0.15f, barLeft + length, y + row * 0.85f, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(point.getValue()), barLeft + length + 4 * density, y + row / 2 + textSize / 3, paint);
        }
    }
}
