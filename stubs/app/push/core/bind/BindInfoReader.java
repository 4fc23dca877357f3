// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): the app's own bind list, kept as plain
// JSON in the push SDK's preferences.
package app.push.core.bind;

import android.content.Context;

public class BindInfoReader {

    public static String read(Context context) {
        return context.getSharedPreferences(context.getPackageName() + ".push_sync", Context.MODE_PRIVATE).getString("r", null);
    }
}
