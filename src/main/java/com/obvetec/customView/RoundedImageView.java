/*
 * Draws its drawable as a circle: each onDraw copies the bitmap, scales it so its shorter side
 * matches the view width, clips it to a circle in an offscreen square bitmap and draws that in
 * place of the normal image view drawing.
 */
package com.obvetec.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {
    public RoundedImageView(Context context, AttributeSet attrs) {super(context, attrs);}

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        // The square's side comes from the width alone, so a non-square view is drawn as a
        // width-sized square.
        if (getWidth() == 0 || getHeight() == 0) return;
        int size = getWidth();
        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
        // Scales by the shorter side: a 400x300 bitmap in a 150-pixel view gives smallest 300,
        // factor 2 and a 200x150 result.
        if(bitmap.getWidth() != size || bitmap.getHeight() != size){
            float smallest = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float factor = smallest / size;
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() / factor), (int)(bitmap.getHeight() / factor), true);
        }
        Bitmap roundBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(roundBitmap);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, size, size);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas1.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#BAB399"));
        canvas1.drawCircle(size/2f, size/2f, size/2f, paint);
        // SRC_IN keeps the bitmap only where the circle was drawn, so only the circle's coverage
        // matters, not its color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Using the same rect as source and destination takes the top-left square of the scaled
        // bitmap, so longer images are cropped from that corner.
        canvas1.drawBitmap(bitmap, rect, rect, paint);
        canvas.drawBitmap(roundBitmap, 0, 0, null);
    }

}
