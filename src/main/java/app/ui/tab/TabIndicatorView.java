/*
 * Draws a decoration behind a row of tab views: a band along the bottom, filled across all tabs
 * except for a triangular notch centred under the selected tab. A line is stroked along the band's
 * bottom and the notch's sides, and short vertical dividers separate adjacent tabs. Callers place
 * the notch through selectedPosition and positionOffset, and a positive offset slides it part way
 * toward the next tab. Divider colours come from colorizer, or from defaultColorizer when that is
 * null.
 */
package app.ui.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.obvetec.R;
import com.obvetec.tabView.SlidingTabLayout.TabColorizer;

public class TabIndicatorView extends LinearLayout {
    public static class ColorScheme implements TabColorizer {
        public int[] indicatorColors;
        public int[] dividerColors;
    }

    public Path fillPath;
    public Path outlinePath;
    public final int tintColor;
    public final float dividerHeightRatio;
    public final Paint tintPaint;
    public final Paint dividerPaint;
    public int selectedPosition;
    public float positionOffset;
    public TabColorizer colorizer;
    public final ColorScheme defaultColorizer;
    public int outlineColor = 0xFF969696;
    public int indicatorColor = 0xFFE0E0E0;
    public Paint paint;

    public TabIndicatorView(Context context) {
        super(context, null);
        // A LinearLayout skips onDraw by default, and clearing this flag is what makes the
        // decoration draw at all.
        this.setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;
        // Theme foreground at alpha 38 of 255, about 15 percent opacity.
        this.tintColor = Color.argb(38, Color.red(themeForegroundColor), Color.green(themeForegroundColor), Color.blue(themeForegroundColor));

        this.defaultColorizer = new ColorScheme();
        this.defaultColorizer.indicatorColors = new int[]{0xFF33B5E5};
        this.defaultColorizer.dividerColors = new int[]{Color.argb(32, Color.red(themeForegroundColor), Color.green(themeForegroundColor),
                Color.blue(themeForegroundColor))};

        this.tintPaint = new Paint();
        this.tintPaint.setColor(this.tintColor);
        new Paint();

        this.dividerHeightRatio = 0.5f;
        this.dividerPaint = new Paint();
        // One density-independent pixel, truncated to whole pixels: at density 2.75 the stroke is
        // 2 pixels wide.
        this.dividerPaint.setStrokeWidth((int) (1f * density));
        this.outlinePath = new Path();
        this.fillPath = new Path();
        this.paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {

        final int height = super.getHeight();
        final int childCount = super.getChildCount();
        // Clamped to 0..1, so with the fixed ratio 0.5 a 48-pixel strip gets 24-pixel dividers.
        final float heightRatio = Math.min(Math.max(0.0f, this.dividerHeightRatio), 1.0f);
        final int dividerHeightPx = (int) (heightRatio * height);

        final TabColorizer tabColorizer = this.colorizer != null ? this.colorizer : this.defaultColorizer;

        // With no tabs, neither band nor notch is drawn. Otherwise selectedPosition must index an
        // existing child, because its bounds are read directly.
        if (childCount > 0) {
            View selectedView = super.getChildAt(this.selectedPosition);
            int selectedLeft = selectedView.getLeft();
            int selectedRight = selectedView.getRight();
            // Colors are read straight from the scheme's arrays, so any colorizer set here must be a ColorScheme
            ColorScheme scheme = (ColorScheme) tabColorizer;
            int color = scheme.indicatorColors[this.selectedPosition % scheme.indicatorColors.length];
            // The band spans from x 0 to the right edge of the rightmost child, which is the last
            // child left-to-right and the first child right-to-left.
            int lastRightPosition = this.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ? childCount - 1 : 0;
            int lastRight = super.getChildAt(lastRightPosition).getRight();

            // Applies only when a next tab exists. With offset 0.25, a tab at 0..100 and the next
            // at 100..200, the span becomes 25..125.
            if (this.positionOffset > 0.0f && this.selectedPosition < this.getChildCount() - 1) {
                int nextColor = scheme.indicatorColors[(this.selectedPosition + 1) % scheme.indicatorColors.length];

                if (color != nextColor) {
                    color = blendColors(nextColor, color, this.positionOffset);
                }

                View nextView = this.getChildAt(this.selectedPosition + 1);
                selectedLeft = (int) (this.positionOffset * nextView.getLeft() + (1.0f - this.positionOffset) * selectedLeft);
                selectedRight = (int) (this.positionOffset * nextView.getRight() + (1.0f - this.positionOffset) * selectedRight);
            }

            // Only the drawable's width and height are used, as the notch's base width and the
            // band's height.
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.indicator2);

            // Centres the notch under the span: span 100..200 and a 40-pixel-wide image give baseX
            // 130, so the notch runs 130..170 with its apex at 150 on the band's top edge.
            int baseX = (selectedLeft + selectedRight - b.getWidth()) / 2;
            this.paint.setColor(indicatorColor);
            this.paint.setStyle(Paint.Style.FILL);

            // Traces the bottom edge, goes up and down the notch, continues to the right end, then
            // comes back along the top, so the notch stays unfilled.
            this.fillPath.reset();
            this.fillPath.moveTo(0, height);
            this.fillPath.lineTo(baseX, height);
            this.fillPath.lineTo(baseX + b.getWidth() / 2, height - b.getHeight());
            this.fillPath.lineTo(baseX + b.getWidth(), height);
            this.fillPath.lineTo(lastRight, height);
            this.fillPath.lineTo(lastRight, height - b.getHeight());
            this.fillPath.lineTo(0, height - b.getHeight());
            this.fillPath.lineTo(0, height);
            this.fillPath.close();
            canvas.drawPath(this.fillPath, this.paint);

            this.paint.setColor(this.outlineColor);
            this.paint.setStrokeWidth(1);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setAntiAlias(true);

            this.outlinePath.reset();
            // Each moveTo starts a new subpath, so only the bottom line and the notch's two sides
            // are stroked, never the band's top or ends.
            this.outlinePath.moveTo(0, height);
            this.outlinePath.lineTo(baseX, height);
            this.outlinePath.moveTo(baseX, height);
            this.outlinePath.lineTo(baseX + b.getWidth() / 2, height - b.getHeight());
            this.outlinePath.moveTo(baseX + b.getWidth() / 2, height - b.getHeight());
            this.outlinePath.lineTo(baseX + b.getWidth(), height);
            this.outlinePath.moveTo(baseX + b.getWidth(), height);
            this.outlinePath.lineTo(lastRight, height);
            this.outlinePath.close();
            canvas.drawPath(this.outlinePath, this.paint);
        }

        // Centres the dividers vertically: with height 48 and 24-pixel dividers they run from 12
        // to 36.
        int separatorTop = (height - dividerHeightPx) / 2;

        // One divider sits at the right edge of each tab but the last, so three tabs get two.
        // Drawn after the band, they lie on top of it.
        for (int i = 0; i < childCount - 1; i++) {
            View child = super.getChildAt(i);
            int[] dividerColors = ((ColorScheme) tabColorizer).dividerColors;
            // Colours cycle through the array by tab index, so a one-colour array paints every
            // divider alike.
            this.dividerPaint.setColor(dividerColors[i % dividerColors.length]);
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, this.dividerPaint);
        }

    }

    /**
     * Mixes each channel linearly, weighting color1 by ratio and dropping alpha, so the result is
     * opaque. Pure red as color1 and pure blue as color2 at ratio 0.25 give (63, 0, 191).
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

}
