package app.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import stream.StreamSource;
import stream.Streams;

public class AssetRequestHandler extends RequestHandler {

	public final Context context;
	public AssetManager assetManager;
	public final Object lock = new Object();

	public AssetRequestHandler(Context context) {
		this.context = context;
	}

	@Override
	public boolean canHandle(Request data) {
		Uri uri = data.uri;
		return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && 
				!uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
	}

	@Override
	public Result load(Request data, int networkPolicy) throws IOException {
		if (assetManager == null) {
			synchronized (lock) {
				if (assetManager == null) assetManager = context.getAssets();
			}
		}
		// strip the "file:///android_asset/" prefix
		String path = data.uri.toString().substring(22);
		StreamSource source = Streams.source(assetManager.open(path));
		return new Result(source, ImageLoader.LoadedFrom.DISK);
	}
}
