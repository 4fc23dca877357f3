package com.obvetec;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.obvetec.services.ApplicationLoader;

import java.io.IOException;
import java.lang.reflect.Field;

import server.BackendServer;

/**
 * The application as the tests run it (robolectric.properties): ApplicationLoader on a machine
 * whose HTTP proxy setting sends every request of the app to stubs/server, started once on a free
 * loopback port, whatever address the app's settings name.
 */
public class BackendApp extends ApplicationLoader {

    public static BackendServer server;

    /**
     * The app's static state that lives as long as its process. Robolectric keeps one process for
     * all tests, so each start clears it, as a new process on a device would have it.
     */
    private static final String[] PROCESS_STATE = {"app.database.DatabaseHelper#instance",
            "app.session.PushTokenManager#instance", "app.session.SignalNotifier#instance",
            "com.obvetec.service.NotificationService#instance", "app.review.ui.ProfileFragment#currentUser",
            "com.obvetec.activity.MainActivity#needsReset", "com.obvetec.service.BaiduPushReceiver#channelId",
            "com.obvetec.service.BaiduPushReceiver#userId", "com.baidu.android.pushservice.PushManager#channelId",
            "app.review.ui.NotificationFilterFragment#settingsChanged", "app.review.ui.ProfileFragment#loginRedirected",
            "app.review.ui.ProfileFragment#isUpdateBrokerAccountList",
            "com.obvetec.activity.FilterActivity#reloadPending", "com.obvetec.activity.Preferences#reloadRequired",
            "com.squareup.picasso.Picasso#singleton", "com.obvetec.services.ApplicationLoader#startedActivityCount",
            "app.review.ui.MainFragment#isActive", "app.review.ui.MainFragment#refreshPending",
            "app.review.ui.MainFragment#topHeight=-1", "app.review.ui.SignalListFragment#symbolsFilter",
            "app.review.ui.SignalListFragment#symbolsFilterTechnical", "app.review.ui.SignalListFragment#symbolsFilterTrading"};

    @Override
    public void attachBaseContext(Context base) {
        for (String state : PROCESS_STATE) {
            try {
                String[] name = state.split("[#=]");
                Field field = Class.forName(name[0]).getDeclaredField(name[1]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false
                        : field.getType() == int.class ? (Object) (name.length > 2 ? Integer.parseInt(name[2]) : 0) : null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            if (server == null) server = new BackendServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.nonProxyHosts", "");
        // the live socket's wss://ws.<altDomain> address: ws.obvetec.test is this machine in the
        // JVM's hosts file, and the socket's certificate is in its trust store (pom, surefire)
        base.getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit().putString("altDomain", server.socket.altDomain()).commit();
        super.attachBaseContext(base);
    }

    /** Creates the manifest's content providers before onCreate, as Android does (Robolectric does not). */
    @Override
    public void onCreate() {
        try {
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
