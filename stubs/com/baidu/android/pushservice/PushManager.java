package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the Baidu push SDK's entry point (not served by the registries here). startWork
 * binds the app with its API key: the app's push receiver gets the bind result with a channel id
 * for this install, as the SDK's service would send it; the push channel itself is a device
 * service that is not rebuilt.
 */
public class PushManager {

    public static String apiKey;
    public static String channelId;

    public static void startWork(Context context, int loginType, String apiKey) {
        PushManager.apiKey = apiKey;
        if (channelId == null) {
            channelId = UUID.randomUUID().toString().replace("-", "");
        }
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra("method", "method_bind")
                .putExtra("error_code", 0)
                .putExtra("app_id", apiKey)
                .putExtra("user_id", String.valueOf(Math.abs(apiKey.hashCode())))
                .putExtra("channel_id", channelId));
    }
}
