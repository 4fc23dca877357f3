// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): reads the push SDK's shared preferences.
package base.session;

import android.content.Context;

public class SessionHolder {

    public static String readString(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }
}
