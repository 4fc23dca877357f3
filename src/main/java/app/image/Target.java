package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface Target {
    void onBitmapLoaded(Bitmap bitmap, ImageLoader.LoadedFrom from);
    void onBitmapFailed(Exception e, Drawable errorDrawable);
    void onPrepareLoad(Drawable placeHolderDrawable);
}
