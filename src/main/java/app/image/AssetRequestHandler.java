/*
 * Serves image requests whose URI points into the app's bundled assets, opening the asset as an
 * Okio source and reporting it as loaded from disk. The AssetManager is fetched lazily, on the
 * first load.
 */
package app.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import okio.Okio;
import okio.Source;

public class AssetRequestHandler extends RequestHandler {

	public final Context context;
	public AssetManager assetManager;
	public final Object lock = new Object();

	public AssetRequestHandler(Context context) {
		this.context = context;
	}

	@Override
	public boolean canHandleRequest(Request data) {
		Uri uri = data.uri;
		return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && 
				!uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
	}

	@Override
	public Result load(Request data, int networkPolicy) throws IOException {
		// Checked again under lock so that concurrent first loads fetch the AssetManager only
		// once.
		if (assetManager == null) {
			synchronized (lock) {
				if (assetManager == null) assetManager = context.getAssets();
			}
		}
		// strip the "file:///android_asset/" prefix
		String path = data.uri.toString().substring(22);
		Source source = Okio.source(assetManager.open(path));
		return new Result(source, Picasso.LoadedFrom.DISK);
	}
}
