package com.obvetec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.obvetec.R;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApplicationLoaderTest {

    static BackendServer server;

    /** The application as it starts on a device that already stored a language and a signal address. */
    public static class StoredPrefsApp extends ApplicationLoader {
        @Override
        public void attachBaseContext(Context base) {
            try {
                server = new BackendServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            base.getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit()
                    .putString("lang", "ka")
                    .putString("signalApi", server.url(BackendServer.SIGNAL))
                    .commit();
            super.attachBaseContext(base);
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    private static String storedLanguage() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PFPref", Context.MODE_PRIVATE).getString("lang", null);
    }

    @Test
    @Config(qualifiers = "fr")
    public void firstStartTakesASupportedDeviceLanguage() {
        assertSame(ApplicationLoader.instance, RuntimeEnvironment.getApplication());
        assertEquals("fr", ApplicationLoader.language);
        assertEquals("fr", storedLanguage());
    }

    @Test
    @Config(qualifiers = "de")
    public void firstStartFallsBackToEnglishForAnUnsupportedLanguage() {
        assertEquals("en", ApplicationLoader.language);
        assertEquals("en", storedLanguage());
    }

    @Test
    @Config(qualifiers = "fr", application = StoredPrefsApp.class)
    public void storedChoiceAndAddressWinOverDeviceAndResources() {
        ApplicationLoader app = ApplicationLoader.instance;
        assertEquals("ka", ApplicationLoader.language);
        assertEquals(server.url(BackendServer.SIGNAL), ApplicationLoader.signalApiUrl);
        assertEquals(app.getString(R.string.addrCC), ApplicationLoader.ccAddress);
        assertEquals(app.getString(R.string.addrMember) + "v2/", ApplicationLoader.membersApiUrl);
    }
}
