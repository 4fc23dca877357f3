/*
 * Turns a TextView into an icon glyph by setting its text, colour and size and loading an icon
 * font from the assets. Iconset fo selects fontello.ttf and any other value selects
 * fontawesome.ttf. A null context leaves the view untouched.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.Locale;

public class TextIcons {
	public static void setIconText(Context context, TextView view, String text, int color, float textSize, String iconset) {
		if (context == null) return;
	    Context ctx = context.getApplicationContext();
	    AssetManager am = ctx.getAssets();

	    view.setText(text);
	    view.setTypeface(Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", iconset.equals("fo") ? "fontello.ttf" : "fontawesome.ttf")));
	    view.setTextColor(color);
	    view.setTextSize(textSize);
	}
}
