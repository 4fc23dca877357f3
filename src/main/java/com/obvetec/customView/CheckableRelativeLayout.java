/*
 * A RelativeLayout implementing Checkable with a second flag, read, that picks the background: the
 * highlight color while checked, else the read color if read, else transparent, so checked always
 * wins.
 */
package com.obvetec.customView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    public boolean checked = false, read = false;


    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {return checked;}

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) setBackgroundColor(0x330000FF);
        else if (read) setBackgroundColor(0xFFE8E8E8);
        else setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Repaints only when not checked, so an active highlight stays; the stored flag shows later,
     * e.g. setRead(true) while checked, then setChecked(false), gives the read color.
     */
    public void setRead(boolean read){
        if(!isChecked())
            if (read) setBackgroundColor(0xFFE8E8E8);
            else setBackgroundColor(Color.TRANSPARENT);
        this.read = read;
    }

    @Override
    public void toggle() {setChecked(!checked);}
}
