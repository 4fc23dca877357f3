package com.obvetec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.obvetec.BackendApp;
import com.obvetec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApplicationLoaderTest {

    /** The application on a device that already stored a language choice. */
    public static class StoredLanguageApp extends BackendApp {
        @Override
        public void attachBaseContext(Context base) {
            base.getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit().putString("lang", "ka").commit();
            super.attachBaseContext(base);
        }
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
    @Config(qualifiers = "fr", application = StoredLanguageApp.class)
    public void storedChoiceAndAddressesWinOverDeviceAndResources() {
        ApplicationLoader app = ApplicationLoader.instance;
        assertEquals("ka", ApplicationLoader.language);
        assertEquals(BackendApp.server.url(BackendServer.SIGNAL), ApplicationLoader.signalApiUrl);
        assertEquals(BackendApp.server.url(BackendServer.MEMBERS), ApplicationLoader.membersApiUrl);
        // no stored altDomain: the resource is used
        assertEquals(app.getString(R.string.altDomain), ApplicationLoader.altDomain);
    }
}
