/*
 * A LinearLayout implementing Checkable whose background reflects its state; toggle and setChecked
 * both end in the same repaint.
 */
package com.obvetec.customView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
	/**
	 * Public, but writing it directly skips the background repaint that setChecked does, so the
	 * flag and the background can disagree.
	 */
	public boolean checked = false;

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		int bgColor = checked ? 0x330000FF : Color.TRANSPARENT;
		this.setBackgroundColor(bgColor);
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
