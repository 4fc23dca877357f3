// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): the push service's "restart pending" flag.
package app.support;

import android.content.Context;

public class SessionHolder {

    public static void setRestartPending(Context context, boolean pending) {
        context.getSharedPreferences(context.getPackageName() + ".push_sync", Context.MODE_PRIVATE)
                .edit().putBoolean("restart_pending", pending).apply();
    }
}
