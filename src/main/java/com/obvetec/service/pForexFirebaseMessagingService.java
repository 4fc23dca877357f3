/*
 * Receives Firebase Cloud Messaging traffic. Each data payload goes to SignalNotifier's generic
 * push handler, and each new token is registered with the server unless the app is region
 * restricted and relies on Baidu push instead.
 */
package com.obvetec.service;

import android.content.Context;
import android.content.SharedPreferences;

import app.database.DatabaseHelper;
import app.session.SignalNotifier;
import app.session.SocialLoginManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obvetec.services.ApplicationLoader;

import java.util.Map;

public class pForexFirebaseMessagingService extends FirebaseMessagingService {

    public Map<String, String> receivedData;
    public SignalNotifier notificationHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        receivedData = remoteMessage.getData();
        // notificationHelper is set in onCreate, which the system runs before any message is
        // delivered.
        notificationHelper.handlePush(receivedData, this);
    }

    @Override
    public void onNewToken(String token) {
        // Restricted devices register the Baidu channel token instead, so the Firebase token is
        // skipped.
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
