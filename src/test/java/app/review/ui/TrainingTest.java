/*
 * Robolectric tests that drive the training section of the app against the stub backend shared by
 * every test. Each test starts the app through Launcher, picks a drawer row, and reads the lessons
 * that the EducationFragment's adapter ends up with. Some tests go on to open a lesson, run its
 * video player, step through the tutorial flow, or check the empty-language and tablet layouts.
 * BackendApp.server is created once and kept for all tests, so any test that changes its lesson
 * list puts it back in a finally block.
 */
package app.review.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.Format;
import com.obvetec.BackendApp;
import com.obvetec.Launcher;
import com.obvetec.R;
import com.obvetec.activity.EducationDetailActivity;
import com.obvetec.activity.MainActivity;
import com.obvetec.activity.pforexTutorial;
import com.obvetec.model.template.Education;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.adapter.EducationAdapter;
import app.model.HeaderItem;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.EducationEndpoints;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /** Taps the drawer row with the given item id. */
    private static void drawer(Activity main, int id) {
        ListView drawer = main.findViewById(R.id.drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // Only HeaderItem rows count here, and each is matched by its count field. Any other
            // row type in the adapter is skipped.
            if (item instanceof HeaderItem && ((HeaderItem) item).count == id) {
                // The click passes a null view, with position and id both equal to i. settle()
                // then lets the section switch and its background loading finish before the caller
                // reads any fragment.
                drawer.performItemClick(null, i, i);
                Launcher.settle();
                return;
            }
        }
        // This is reached when no row carries the id, for example a drawer that has no tutorial
        // row.
        throw new AssertionError("no drawer item " + id);
    }

    private static EducationFragment training(Activity main) {
        // The section shown is MainFragment.currentFragment in content_frame. The cast throws if
        // the last drawer choice was not the training section.
        MainFragment mainFragment = (MainFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (EducationFragment) mainFragment.currentFragment;
    }

    private static List<String> titles(EducationFragment fragment) {
        List<String> titles = new ArrayList<>();
        EducationAdapter adapter = (EducationAdapter) fragment.educationList.getAdapter();
        // The null check runs on every pass, so a fragment whose adapter is null yields an empty
        // list instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) titles.add(((Education) adapter.getItem(i)).getTitle());
        return titles;
    }

    @Test
    public void trainingListsLessonsByCategoryKeepsThemAndRefreshesOnANewVersion() throws Exception {
        Activity main = Launcher.mainScreen();
        // Row 6 is the drawer entry whose fragment training() casts to EducationFragment.
        drawer(main, 6);
        EducationFragment fragment = training(main);
        // published android lessons of en, by category; category 7, the draft and the iOS lesson are left out
        assertEquals(List.of("What is Forex?", "Pips and lots", "Support and resistance", "Reading a signal", "Welcome to the app"), titles(fragment));
        EducationAdapter adapter = (EducationAdapter) fragment.educationList.getAdapter();
        // getHeaderView takes a row position, so rows 0 and 4 give the headers of the first and
        // second groups. That places four lessons under the first header.
        assertEquals("Forex Basics", ((TextView) adapter.getHeaderView(0, null, fragment.educationList.getWrappedList())).getText().toString());
        assertEquals("Getting Started", ((TextView) adapter.getHeaderView(4, null, fragment.educationList.getWrappedList())).getText().toString());
        View row = adapter.getView(2, null, fragment.educationList.getWrappedList());
        // The row shows the clip's length as mm:ss, so a one-second clip reads 00:01.
        assertEquals("Duration: 00:01", ((TextView) row.findViewById(R.id.txtDuration)).getText().toString());
        // the poster the row loads is an image the server serves
        String poster = ((Education) adapter.getItem(2)).getVideo().getThumbnail();
        // The thumbnail URL is fetched directly. The try-with-resources block closes the response
        // even when an assertion fails.
        try (Response image = new OkHttpClient().newCall(new Request.Builder().url(poster).build()).execute()) {
            assertEquals("image/png", image.header("Content-Type"));
            // 0x89 is the first byte of the PNG signature. Masking with 0xFF turns the signed byte
            // into 137 so the comparison can match.
            assertEquals(0x89, image.body().bytes()[0] & 0xFF);
        }

        // a lesson added without a new version is not fetched: the list comes from the table
        EducationEndpoints education = BackendApp.server.education;
        EducationEndpoints.Lesson quiet = new EducationEndpoints.Lesson(90, "en", 3, 1, "Interest rates", "Rates move currencies.");
        // quiet goes straight into the server's list without changing its version, while fresh is
        // only published later.
        education.lessons.add(quiet);
        EducationEndpoints.Lesson fresh = new EducationEndpoints.Lesson(91, "en", 3, 2, "Inflation", "Prices and rates.");
        try {
            // Reopening the section in the same activity rebuilds the list from the local table,
            // so quiet stays hidden.
            drawer(main, 6);
            assertFalse(titles(training(main)).contains("Interest rates"));

            // a published lesson moves the update check's version: the next start drops the table
            education.publish(fresh);
            // A fresh start runs the update check again. This time the changed version makes the
            // app refetch, so both new lessons appear inside the first header group.
            main = Launcher.mainScreen();
            drawer(main, 6);
            assertEquals(List.of("What is Forex?", "Pips and lots", "Support and resistance", "Interest rates", "Inflation",
                    "Reading a signal", "Welcome to the app"), titles(training(main)));
        } finally {
            // Removing an element that is not in the list is a no-op, so this cleanup is correct
            // however far the try block got.
            education.lessons.remove(quiet);
            education.lessons.remove(fresh);
        }
    }

    @Test
    public void lessonOpensWithItsTextAndPlaysTheServersClip() throws Exception {
        Activity main = Launcher.mainScreen();
        drawer(main, 6);
        EducationFragment list = training(main);
        EducationAdapter adapter = (EducationAdapter) list.educationList.getAdapter();
        // Position 3 is "Reading a signal". Clicking a newly inflated row view fires the same
        // listener as clicking the list row would.
        adapter.getView(3, null, list.educationList.getWrappedList()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EducationDetailActivity.class.getName(), intent.getComponent().getClassName());
        // launch() also follows any further activity the detail screen starts and returns the last
        // one.
        EducationDetailActivity detail = (EducationDetailActivity) Launcher.launch(intent);
        assertEquals("Reading a signal", detail.getTitle().toString());
        EducationDetailFragment lesson = (EducationDetailFragment) detail.getSupportFragmentManager().findFragmentByTag("data");
        assertEquals("Entry, stop loss and the three targets of a signal.", ((TextView) lesson.detailBox.findViewById(R.id.txtText)).getText().toString());

        // the player loads the lesson's clip from the server: one H.264 track of 16x16, one second
        VideoFragment video = lesson.videoFragment;
        assertTrue(video.mainUrl.endsWith(EducationEndpoints.MEDIA + "lesson-2.mp4"));
        // ExoPlayer loads on its own threads, so idling the main looper once is not enough. The
        // loop alternates idling with short sleeps until tracks appear or 20 seconds pass.
        long end = System.currentTimeMillis() + 20_000;
        while (video.exoPlayer.getCurrentTracks().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The first format of the first track group describes the clip's video track.
        Format format = video.exoPlayer.getCurrentTracks().getGroups().get(0).getTrackFormat(0);
        assertEquals("video/avc", format.sampleMimeType);
        assertEquals(16, format.width);
        // getDuration is in milliseconds: 1000 is the one-second clip.
        assertEquals(1000, video.exoPlayer.getDuration());

        // play, full screen and back, then pause by folding the video away
        video.playButton.performClick();
        assertTrue(video.exoPlayer.getPlayWhenReady());
        assertEquals(View.GONE, video.initLayout.getVisibility());
        video.fullscreenButton.performClick();
        assertTrue(video.fullscreenDialog.isShowing());
        // Going full screen moves the player view out of playerContainer and into the dialog.
        assertFalse(video.playerView.getParent() == video.playerContainer);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, detail.getRequestedOrientation());
        // Back on the dialog returns the view to its container and the screen to portrait.
        video.fullscreenDialog.onBackPressed();
        assertFalse(video.fullscreenDialog.isShowing());
        assertSame(video.playerContainer, video.playerView.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, detail.getRequestedOrientation());
        // Folding the video away both pauses playback and hides videoLayout.
        video.toggleLayout.performClick();
        assertFalse(video.exoPlayer.getPlayWhenReady());
        assertEquals(View.GONE, video.videoLayout.getVisibility());

        // the banner row asks the ad server; whatever it answers (no ad here), the lesson stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Launcher.settle();
        assertFalse(detail.isFinishing());
    }

    /** Lets the main looper's clock and the player's threads run until condition holds, for up to 20 seconds. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Unlike the loop in the previous test, idleFor also moves the looper clock forward.
            // That lets delayed messages posted by the player or fragment fire. On timeout the
            // method just returns, and the caller's assertions report the failure.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void aClipThatFailsToLoadGivesBackThePlayButtonWhichTriesAgain() throws Exception {
        Activity main = Launcher.mainScreen();
        drawer(main, 6);
        EducationFragment list = training(main);
        // the server no longer has the clip of "Reading a signal"
        List<EducationEndpoints.Lesson> lessons = BackendApp.server.education.lessons;
        // The lesson with id 2 is removed so that opening "Reading a signal" asks for a clip the
        // server no longer serves.
        EducationEndpoints.Lesson lesson = lessons.stream().filter(l -> l.id == 2).findFirst().get();
        // The index is saved so the lesson can be put back at the same place, keeping the server's
        // order for later tests.
        int at = lessons.indexOf(lesson);
        lessons.remove(at);
        try {
            ((EducationAdapter) list.educationList.getAdapter()).getView(3, null, list.educationList.getWrappedList()).performClick();
            EducationDetailActivity detail = (EducationDetailActivity) Launcher.launch(shadowOf(main).getNextStartedActivity());
            VideoFragment video = ((EducationDetailFragment) detail.getSupportFragmentManager().findFragmentByTag("data")).videoFragment;
            // The test waits for the first load to fail before tapping, so the tap acts as a
            // retry.
            waitFor(() -> video.exoPlayer.getPlayerError() != null);
            video.playButton.performClick();
            // The loading layout shows at once on the tap and hides only after the retry fails as
            // well.
            assertEquals(View.VISIBLE, video.loadingLayout.getVisibility());
            waitFor(() -> video.loadingLayout.getVisibility() == View.GONE);
            assertEquals(View.GONE, video.loadingLayout.getVisibility());
            assertEquals(View.VISIBLE, video.playButton.getVisibility());
            assertEquals(detail.getString(R.string.tryAgain), ShadowToast.getTextOfLatestToast());

            // with the clip back, the next tap loads and plays it
            lessons.add(at, lesson);
            video.playButton.performClick();
            // State 3 is Player.STATE_READY, meaning the restored clip has buffered enough to
            // play.
            waitFor(() -> video.exoPlayer.getPlaybackState() == 3);
            assertTrue(video.exoPlayer.getPlayWhenReady());
            assertEquals(View.GONE, video.initLayout.getVisibility());
        } finally {
            // The lesson is put back only when absent. This covers failures before it was restored
            // and avoids a duplicate when the try block completed.
            if (!lessons.contains(lesson)) lessons.add(at, lesson);
        }
    }

    @Test
    @Config(qualifiers = "ka")
    public void tutorialShowsTheFirstStepsAfterTheIntroductionAndFromTheDrawer() {
        Context app = RuntimeEnvironment.getApplication();
        // intro is not set here, unlike mainScreen(), so MainActivity opens on the introduction
        // and the skip button is reachable.
        app.getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit().putBoolean("agreement", true).putBoolean("selectLang", true).commit();
        Activity intro = Launcher.launch(new Intent(app, MainActivity.class));
        intro.findViewById(R.id.btn_skip).performClick();
        Intent intent = shadowOf(intro).getNextStartedActivity();
        // launchMain is true when the tutorial is reached from the first-run path.
        assertTrue(intent.getBooleanExtra("launchMain", false));
        pforexTutorial tutorial = (pforexTutorial) Launcher.launch(intent);
        // categories 8 and 6 only, the highest first, from the Georgian ("ge") lessons
        EducationFragment steps = (EducationFragment) tutorial.getSupportFragmentManager().findFragmentById(R.id.frameMain);
        // On a ka device these are the ge lessons of categories 8 and 6, with the higher category
        // first.
        assertEquals(List.of("მოგესალმებით", "სიგნალის კითხვა"), titles(steps));

        // Up leaves the first-run tutorial for the main screen
        shadowOf(tutorial).clickMenuItem(android.R.id.home);
        assertTrue(tutorial.isFinishing());
        Activity main = Launcher.launch(shadowOf(tutorial).getNextStartedActivity());
        assertTrue(main instanceof MainActivity);

        // from the drawer it is only a screen over the main one: Back just closes it
        drawer(main, 8);
        tutorial = (pforexTutorial) Launcher.launch(shadowOf(main).getNextStartedActivity());
        assertFalse(tutorial.launchMain);
        assertEquals(2, titles((EducationFragment) tutorial.getSupportFragmentManager().findFragmentById(R.id.frameMain)).size());
        tutorial.onBackPressed();
        assertTrue(tutorial.isFinishing());
        // Back from the drawer-opened tutorial only finishes it and starts nothing.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "fr")
    public void aLanguageWithoutLessonsOffersToTryAgain() {
        Context app = RuntimeEnvironment.getApplication();
        // The same first-run setup as the Georgian test, but with French resources, where skip
        // leads straight to the main screen.
        app.getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit().putBoolean("agreement", true).putBoolean("selectLang", true).commit();
        Activity intro = Launcher.launch(new Intent(app, MainActivity.class));
        intro.findViewById(R.id.btn_skip).performClick();
        // French skips the tutorial and opens the main screen on the training section
        Activity main = Launcher.launch(shadowOf(intro).getNextStartedActivity());
        assertTrue(main instanceof MainActivity);
        EducationFragment fragment = training(main);
        // With no French lessons the adapter is never set, and the fragment shows the try-again
        // layout with loading hidden.
        assertNull(fragment.educationList.getAdapter());
        assertEquals(View.VISIBLE, fragment.tryAgainLayout.getVisibility());
        assertEquals(View.GONE, fragment.loadingLayout.getVisibility());
        // The retry still finds no lessons, so the fragment ends up back on try-again with loading
        // hidden.
        fragment.tryAgainLayout.findViewById(R.id.txtTryAgain).performClick();
        Launcher.settle();
        assertEquals(View.VISIBLE, fragment.tryAgainLayout.getVisibility());
        assertEquals(View.GONE, fragment.loadingLayout.getVisibility());
        // and the drawer has no tutorial for French
        ListView drawer = main.findViewById(R.id.drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // The loop checks every drawer row because drawer(main, 8) would throw instead of
            // reporting the absence.
            assertFalse(item instanceof HeaderItem && ((HeaderItem) item).count == 8);
        }
    }

    @Test
    @Config(qualifiers = "ka-sw600dp")
    public void tabletShowsTheChosenLessonBesideTheList() {
        Activity main = Launcher.mainScreen();
        drawer(main, 6);
        EducationFragment list = training(main);
        assertEquals(List.of("რა არის ფორექსი?", "სიგნალის კითხვა", "მოგესალმებით"), titles(list));
        // the second row opens at once in the detail pane
        EducationDetailFragment detail = list.detailFragment;
        assertNotNull(detail);
        assertEquals("სიგნალის კითხვა", ((TextView) detail.detailBox.findViewById(R.id.txtTitle)).getText().toString());
        EducationAdapter adapter = (EducationAdapter) list.educationList.getAdapter();
        // Clicking row 2 on a tablet replaces the pane's content instead of starting
        // EducationDetailActivity.
        adapter.getView(2, null, list.educationList.getWrappedList()).performClick();
        Launcher.settle();
        // The same detail fragment instance is reused, and its title and clip change to the chosen
        // lesson.
        assertSame(detail, list.detailFragment);
        assertEquals("მოგესალმებით", ((TextView) detail.detailBox.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(detail.videoFragment.mainUrl.endsWith("lesson-31.mp4"));
    }
}
