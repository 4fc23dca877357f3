/*
 * Checks, under Robolectric, how the application chooses its language and service addresses at
 * start-up. A supported device locale is used and saved, and an unsupported one falls back to
 * English. Values already saved in the PFPref preferences win over both the locale and the string
 * resources.
 */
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

@RunWith(RobolectricTestRunner.class)
public class ApplicationLoaderTest {

    /** The application on a device that already stored a language choice and a signal address. */
    public static class StoredSettingsApp extends BackendApp {
        @Override
        public void attachBaseContext(Context base) {
            // Writes the settings before super.attachBaseContext, so they are already stored when
            // the application's start-up code reads them; commit makes the write synchronous.
            base.getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit()
                    .putString("lang", "ka")
                    .putString("signalApi", "http://signals.example/")
                    .commit();
            super.attachBaseContext(base);
        }
    }

    private static String storedLanguage() {
        // Reads the language that start-up saved; null means nothing was written.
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
        // With a de locale the test expects the English default to be both used and saved.
        assertEquals("en", ApplicationLoader.language);
        assertEquals("en", storedLanguage());
    }

    @Test
    @Config(qualifiers = "fr", application = StoredSettingsApp.class)
    public void storedChoiceAndAddressesWinOverDeviceAndResources() {
        ApplicationLoader app = ApplicationLoader.instance;
        assertEquals("ka", ApplicationLoader.language);
        assertEquals("http://signals.example/", ApplicationLoader.signalApiUrl);
        // nothing stored: the resources are used
        assertEquals(app.getString(R.string.addrMember) + "v2/", ApplicationLoader.membersApiUrl);
        assertEquals(app.getString(R.string.addrCC), ApplicationLoader.ccAddress);
    }
}
