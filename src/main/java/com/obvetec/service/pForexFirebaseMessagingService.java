package com.obvetec.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.database.DatabaseHelper;
import app.session.SignalNotifier;
import app.session.SocialLoginManager;
import b.f.a_2;

import c.f.c.v.g0;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.obvetec.services.ApplicationLoader;

import java.util.Map;

public class pForexFirebaseMessagingService extends FirebaseMessagingService {

    public Map<String, String> receivedData;
    public SignalNotifier notificationHelper;

    @Override
    public void f(g0 remoteMessage) {
        // If remoteMessage.m has not been built yet, it is filled from bundle l. Only String
        // values are kept, and keys starting with "google." or "gcm.", plus "from", "message_type"
        // and "collapse_key", are skipped. Storing the map in m lets later reads reuse it.
        if (remoteMessage.m == null) {
            Bundle data = remoteMessage.l;
            a_2<String, String> arrayMap = new a_2<>();
            for (String key : data.keySet()) {
                Object value = data.get(key);
                if (value instanceof String) {
                    String stringValue = (String) value;
                    if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from") || key.equals("message_type") || key.equals("collapse_key")) {
                        continue;
                    }
                    arrayMap.put(key, stringValue);
                }
            }
            remoteMessage.m = arrayMap;
        }
        receivedData = remoteMessage.m;
        // notificationHelper is set in onCreate, and this call relies on it being non-null.
        notificationHelper.handlePush(receivedData, this);
    }

    @Override
    public void h(String token) {
        // In a restricted region the Firebase token is never sent to the server.
        if (ApplicationLoader.instance.isRegionRestricted()) return;
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("PFPref", 0);
        new SocialLoginManager(this).registerDeviceToken(token);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = SignalNotifier.getInstance(ApplicationLoader.instance);
        getSharedPreferences("PFPref", Context.MODE_PRIVATE);
        DatabaseHelper.getInstance(this);
    }
}
