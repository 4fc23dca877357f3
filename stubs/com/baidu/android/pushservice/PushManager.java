package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the Baidu push SDK's entry point (not served by the registries here). startWork
 * binds the app with its API key; the push channel itself is a device service that is not
 * rebuilt.
 */
public class PushManager {

    public static Context context;
    public static String apiKey;

    public static void startWork(Context context, int loginType, String apiKey) {
        PushManager.context = context;
        PushManager.apiKey = apiKey;
    }
}
