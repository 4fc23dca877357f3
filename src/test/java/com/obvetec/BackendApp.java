package com.obvetec;

import android.content.Context;

import com.obvetec.services.ApplicationLoader;

import java.io.IOException;

import server.BackendServer;

/**
 * The application as the tests run it (robolectric.properties): ApplicationLoader on a machine
 * whose HTTP proxy setting sends every request of the app to stubs/server, started once on a free
 * loopback port, whatever address the app's settings name.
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
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.nonProxyHosts", "");
        super.attachBaseContext(base);
    }
}
