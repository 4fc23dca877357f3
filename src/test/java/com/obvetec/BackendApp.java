package com.obvetec;

import android.content.Context;

import com.obvetec.services.ApplicationLoader;

import java.io.IOException;

import server.BackendServer;

/**
 * The application as the tests run it (robolectric.properties): ApplicationLoader on a device whose
 * PFPref addresses point at stubs/server, started once on a free loopback port.
 */
public class BackendApp extends ApplicationLoader {

    public static BackendServer server;

    @Override
    public void attachBaseContext(Context base) {
        try {
            if (server == null) server = new BackendServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        base.getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit()
                .putString("signalApi", server.url(BackendServer.SIGNAL))
                .putString("membersApi", server.url(BackendServer.MEMBERS))
                .putString("addrOauth", server.url(BackendServer.OAUTH))
                .putString("addrEC", server.url(BackendServer.EC))
                .putString("addrCC", server.url(BackendServer.CC))
                .putString("addrAds", server.url(BackendServer.ADS))
                .putString("addrAggreement", server.url(BackendServer.AGREEMENT))
                .commit();
        super.attachBaseContext(base);
    }
}
