// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): reads a value the push SDK keeps in the
// system settings.
package app.push.core.util;

import android.content.Context;
import android.provider.Settings;

public class SettingsReader {

    public static String getString(Context context, String key) {
        return Settings.System.getString(context.getContentResolver(), key);
    }
}
