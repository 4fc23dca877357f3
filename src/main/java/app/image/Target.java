/*
 * Receives a load's outcome: the bitmap with its source, a failure with an error drawable, or a
 * placeholder while preparing.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;

public interface Target {
    void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);
    void onBitmapFailed(Exception e, Drawable errorDrawable);
    void onPrepareLoad(Drawable placeHolderDrawable);
}
