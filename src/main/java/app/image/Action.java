/*
 * Describes one image load for a target that is held only weakly, so a pending load never keeps
 * its target alive. Subclasses deliver the outcome through complete or error. The weak reference
 * is registered on the loader's reference queue and carries its action, so once the target is
 * collected the queue yields the action that lost it.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public abstract class Action<T> {
	public final boolean skipCacheFlag;
	public final ImageLoader picasso;
	public final Request request;
	public final WeakReference<T> targetReference;
	public final int targetWidth;
	public final int targetHeight;
	public final int errorResId;
	public final Drawable errorDrawable;
	public final String key;
	public final Object tag;
	public boolean cancelled;
	public boolean skipCache;

	public Action(ImageLoader picasso, T target, Request data, int targetWidth, int targetHeight, int errorResId, Drawable errorDrawable, 
			String key, Object tag, boolean skipCache) {
		this.picasso = picasso;
		this.request = data;
		// A null target gets no reference at all, so getTarget returns null and nothing is ever
		// enqueued.
		this.targetReference = target == null ? null : new TargetReference<T>(this, target, picasso.referenceQueue);
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.skipCacheFlag = skipCache;
		this.errorResId = errorResId;
		this.errorDrawable = errorDrawable;
		this.key = key;
		// Without an explicit tag the action tags itself, so every action has a non-null tag.
		this.tag = tag != null ? tag : this;
	}
	
	public void cancel() {
		cancelled = true;
	}

	public abstract void error(Exception e);
	
	public abstract void complete(Bitmap bitmap, ImageLoader.LoadedFrom from);

	public T getTarget() {
		// Null both when no target was given and after the collector clears it, so callers must
		// check.
		return targetReference == null ? null : targetReference.get();
	}
	
	public static class TargetReference<M> extends WeakReference<M> {
		public final Action action; 
		public TargetReference(Action action, M target, ReferenceQueue<? super M> q) {
			super(target, q);
			this.action = action;
		}
	}

}
