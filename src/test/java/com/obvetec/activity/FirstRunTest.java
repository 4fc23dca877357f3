/*
 * Follows a fresh install from MainActivity through the agreement, the language choice, the
 * introduction and the tutorial to the main screen. At each gate it checks what is stored in the
 * PFPref preferences and on the stub server. Each next screen comes from the intent the current
 * activity started, so the steps keep the app's own order. A second test checks that a main screen
 * opened through Launcher.mainScreen starts nothing further.
 */
package com.obvetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvetec.BackendApp;
import com.obvetec.Launcher;
import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adapter.SignalAdapter;
import app.review.ui.MainFragment;
import app.review.ui.ProfileFragment;
import app.review.ui.SignalListFragment;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Consumes the intent the activity last started and launches it; it fails when nothing was
     * started.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        return Launcher.launch(intent);
    }

    @Test
    public void freshInstallWalksTheGatesToTheMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // On a fresh install, starting MainActivity ends on the agreement screen.
        Activity activity = Launcher.launch(new Intent(app, MainActivity.class));

        // gate 1: the agreement, after the location check, with the terms page of the backend
        assertTrue(activity instanceof PForexAgreement);
        SharedPreferences prefs = app.getSharedPreferences("PFPref", Context.MODE_PRIVATE);
        // The location check before the agreement stored "uk".
        assertEquals("uk", prefs.getString("location", null));
        WebView terms = activity.findViewById(R.id.wvAgreement);
        String termsUrl = shadowOf(terms).getLastLoadedUrl();
        assertEquals(ApplicationLoader.agreementAddress, termsUrl);
        // The terms address is fetched from the stub backend to check that it serves the terms
        // page.
        try (okhttp3.Response page = new OkHttpClient().newCall(new Request.Builder().url(termsUrl).build()).execute()) {
            assertTrue(page.body().string().contains("Terms and privacy"));
        }
        // the guest identity the agreement screen registers
        String guestId = prefs.getString("anonymousID", null);
        assertNotNull(guestId);
        assertNotNull(BackendApp.server.members.anonymous.get(guestId));
        View agree = activity.findViewById(R.id.txtAgree);
        // Robolectric's WebView loads nothing, so the finished callback is fired by hand before
        // Agree is clicked.
        shadowOf(terms).getWebViewClient().onPageFinished(terms, termsUrl);
        agree.performClick();
        Launcher.settle();
        assertTrue(prefs.getBoolean("agreement", false));

        // gate 2: the language choice, from assets/languages.pfl
        activity = next(activity);
        assertTrue(activity instanceof SelectLanguageActivity);
        LinearLayout languages = activity.findViewById(R.id.layLanguages);
        // Six languages are listed, and the first one is clicked.
        assertEquals(6, languages.getChildCount());
        languages.getChildAt(0).performClick();
        Launcher.settle();

        // gate 3: the introduction, then the tutorial for English
        activity = next(activity);
        assertTrue(activity instanceof Introduction);
        activity.findViewById(R.id.btn_skip).performClick();
        Launcher.settle();
        activity = next(activity);
        assertTrue(activity instanceof pforexTutorial);
        // Leaving the tutorial with Back opens the main screen next.
        activity.onBackPressed();
        Launcher.settle();

        // the main screen: drawer, main fragment, the guest user, the update check answered
        activity = next(activity);
        assertTrue(activity instanceof MainActivity);
        assertFalse(activity.isFinishing());
        assertNotNull(((ListView) activity.findViewById(R.id.drawer)).getAdapter());
        assertTrue(((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
        assertTrue(ProfileFragment.currentUser.isGuest());
        // The stored setting version equals the server's, showing that the update check was
        // answered.
        assertEquals(BackendApp.server.config.settingLastVersion, prefs.getString("curLastSetting", null));
        // Both gates are recorded as done in PFPref.
        assertTrue(prefs.getBoolean("intro", false) && prefs.getBoolean("selectLang", false));

        // the first update check loaded the settings catalogue: both signal sections show the
        // server's signals on their symbol pages
        for (int button : new int[]{R.id.fragment_main_technical_analysis_button, R.id.fragment_main_signals_button}) {
            activity.findViewById(button).performClick();
            Launcher.settle();
            SignalListFragment section = (SignalListFragment) ((MainFragment) ((MainActivity) activity)
                    .getSupportFragmentManager().findFragmentById(R.id.content_frame)).currentFragment;
            // The list at page index 1 must hold at least one of the server's signals, showing
            // that the catalogue was loaded.
            assertTrue(section.pageSymbols.contains("ALL"));
            ListView page = ((SignalListFragment.SignalPagerAdapter) section.viewPager.getAdapter()).getListView(1);
            assertTrue(((SignalAdapter) page.getAdapter()).signals.size() > 0);
        }
    }

    @Test
    public void secondStartSkipsTheGates() {
        Activity activity = Launcher.mainScreen();
        assertTrue(activity instanceof MainActivity);
        assertFalse(activity.isFinishing());
        // No further activity was started, so no gate was shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
