// Stand-in for the CustomGauge view (not served by the registries here): an arc that fills in proportion to a value from 0 to 100.
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomGauge extends View {
    private static final int START_VALUE = 0;
    private static final int END_VALUE = 100;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int value = START_VALUE;

    public CustomGauge(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, this stub ignores the XML attributes; range, angles, colours and stroke
     * width are fixed here.
     */
    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValue(int value) {
        this.value = Math.max(START_VALUE, Math.min(END_VALUE, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        float half = stroke / 2;
        rect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(rect, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
        float sweep = SWEEP_ANGLE * (value - START_VALUE) / (END_VALUE - START_VALUE);
        canvas.drawArc(rect, START_ANGLE, sweep, false, paint);
    }
}
