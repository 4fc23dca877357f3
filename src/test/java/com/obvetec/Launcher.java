package com.obvetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.obvetec.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts activities as Android does: an activity that finishes in onCreate is not started or
 * resumed, and the activities it starts are launched in turn. Waits for the app's background
 * work (its HTTP calls to stubs/server) by running the main looper until nothing changes.
 */
public final class Launcher {

    private Launcher() {
    }

    /**
     * Starts the program as on a device where the first-run gates were passed (agreement,
     * language, introduction) and returns the main screen.
     */
    public static Activity mainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit()
                .putBoolean("agreement", true).putBoolean("selectLang", true).putBoolean("intro", true).commit();
        return launch(new Intent(app, MainActivity.class));
    }

    /** Launches the intent's activity and follows the activities it starts; returns the last one. */
    public static Activity launch(Intent intent) {
        Activity activity = start(intent);
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(activity.getPackageName())) {
            activity = start(next);
        }
        return activity;
    }

    /** Creates the intent's activity and, unless it finished in onCreate, starts and resumes it. */
    public static Activity start(Intent intent) {
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        controller.create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper until the app's background work (its AsyncTasks) has answered and
     * nothing is left to run for 300 ms (20 s at most).
     */
    public static void settle() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20_000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle() || background.getActiveCount() > 0;
            shadowOf(Looper.getMainLooper()).idle();
            if (ran) quietSince = System.currentTimeMillis();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
