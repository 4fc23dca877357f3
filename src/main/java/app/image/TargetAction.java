/*
 * Hands a finished load to a Target's callbacks and does nothing once the target has been
 * collected. Its loads never skip the cache.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public final class TargetAction extends Action<Target> {

	public TargetAction(ImageLoader picasso, Target target, Request request, int targetWidth, int targetHeight, Drawable errorDrawable, 
			String key, Object tag, int errorResId) {
		super(picasso, target, request, targetWidth, targetHeight, errorResId, errorDrawable, key, tag, false);
    }

    @Override
    public void complete(Bitmap result, ImageLoader.LoadedFrom from) {
        Target target = getTarget();
        if (target != null) {
            target.onBitmapLoaded(result, from);
            // Checked after the callback because the target gets the same bitmap and must leave it
            // usable.
            if (result.isRecycled()) throw new IllegalStateException("Target callback must not recycle bitmap!");
        }
    }
    
    @Override 
    public void error(Exception e) {
    	Target target = getTarget();
        if (target != null) {
            // A non-zero resource id wins over errorDrawable and is resolved through the loader's
            // context on each failure.
            if (errorResId != 0) {
                target.onBitmapFailed(e, picasso.context.getResources().getDrawable(errorResId));
            } else target.onBitmapFailed(e, errorDrawable);
        }
    }

}
