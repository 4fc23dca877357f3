// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): logging and facts about the push channel.
// In this build the push channel is the app's own (see PushManager), so this app is the push package and speaks the v3 protocol.
package app.push.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class DebugLog {
    private static final String TAG = "BDPushSDK";

    public static void log(String message, Context context) {
        Log.d(TAG, message);
    }

    public static boolean isValid(Context context) {
        try {
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getPushPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isPushPackage(Context context, String packageName) {
        return getPushPackageName(context).equals(packageName);
    }

    public static boolean isV3Supported(Context context) {
        return true;
    }

    public static long getPriority(Context context) {
        return 0L;
    }

    public static boolean isRestartBlocked(Context context) {
        return false;
    }

    public static String resolveReceiverClass(Context context, String packageName, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            return null;
        }
        return receivers.get(0).activityInfo.name;
    }
}
