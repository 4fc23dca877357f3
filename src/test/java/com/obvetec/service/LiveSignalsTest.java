/*
 * Runs the app's notification service against the server's socket and push endpoints, and checks
 * what reaches the database, the preferences and the notification manager. Each test opens the
 * main screen and builds the NotificationService it started, waiting for its socket, or feeds
 * messages through pForexFirebaseMessagingService or a broadcast to the push receiver. await
 * bridges the server and the app by idling the main looper until a condition holds. After each
 * test the client is disconnected and the shared server's sessions are closed. Notices are read by
 * id: 0 for technical analysis, calendar and test messages, 1 for trading signals.
 */
package com.obvetec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.obvetec.BackendApp;
import com.obvetec.Launcher;
import com.obvetec.Members;
import com.obvetec.R;
import com.obvetec.activity.MainActivity;
import com.obvetec.activity.SignalDetailActivity;
import com.obvetec.model.CacheItem;
import com.obvetec.model.SignalModel;
import com.obvetec.services.ApplicationLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.database.DatabaseHelper;
import app.util.CacheStore;
import server.CalendarEndpoints;
import server.MembersEndpoints;
import server.SignalEndpoints;
import server.SocketEndpoint;

/** The live socket, push messages and the notifications they raise. */
@RunWith(RobolectricTestRunner.class)
public class LiveSignalsTest {

    /** The machine's settings the build gives the test JVM: a hosts file and the TLS key/trust store. */
    private Context app;
    /**
     * The "PFPref" file where the app keeps its guest id, unread counts and update flag.
     */
    private SharedPreferences prefs;
    private NotificationManager notifications;
    /**
     * Every test in the JVM shares this server object, so sessions left open would show up in the
     * next test's lookups.
     */
    private final SocketEndpoint socket = BackendApp.server.socket;

    @Before
    public void newProcess() {
        // Robolectric gives each test its own application, so these handles are fetched again
        // before each test.
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("PFPref", Context.MODE_PRIVATE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void closeSocket() {
        // The service's client is disconnected first when one exists. The server then closes the
        // remaining sessions, and the test waits until its map is empty.
        if (NotificationService.instance != null && NotificationService.instance.pushClient != null)
            NotificationService.instance.pushClient.disconnect();
        socket.closeAll();
        await("the sockets' close", socket.sessions::isEmpty);
    }

    private static void await(String what, BooleanSupplier condition) {
        // Polls for up to 25 s. Each round runs the main looper's queued work, so callbacks posted
        // from socket threads get handled, then sleeps 50 ms, which allows about 500 rounds at
        // most.
        long end = System.currentTimeMillis() + 25_000;
        while (!condition.getAsBoolean()) {
            // Times out with an AssertionError naming what was awaited; an interrupt also fails
            // the test as an AssertionError.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Launcher.settle();
    }

    /** The service MainActivity started, run as Android runs it, once its socket is open. */
    private NotificationService startedService(Activity main) {
        // Robolectric only records startService, so the service is built and started by hand with
        // flags 0 and start id 1. The test then waits for a session whose guest is the stored
        // "anonymousID".
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        String guest = prefs.getString("anonymousID", null);
        await("the guest's socket", () -> socket.sessions.values().stream().anyMatch(s -> guest.equals(s.guest)));
        return service;
    }

    /** The user leaves the app: every shown screen is paused and stopped. */
    private static void leaveApp() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Resumed screens are paused first, and the second query then finds them among the paused
        // screens and stops them, so the two loops must run in this order.
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
            instrumentation.callActivityOnPause(activity);
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.PAUSED))
            instrumentation.callActivityOnStop(activity);
    }

    /** A column of the signal's row in the app's Signal table, or null without a row. */
    private String column(String id, String column) {
        // The column name is put into the SQL text while the id is bound as an argument; only the
        // first matching row is read.
        try (Cursor cursor = DatabaseHelper.getInstance(app).database.rawQuery("SELECT " + column + " FROM Signal WHERE GID=?", new String[]{id})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private String text(int id, String extra) {
        // Returns null when no notification has the id, while a missing extra comes back as the
        // string "null" from String.valueOf.
        Notification notification = shadowOf(notifications).getNotification(id);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(extra));
    }

    /** The push as FCM hands it to the app's messaging service. */
    private static Intent fcm(SocketEndpoint.Push push) {
        Bundle data = new Bundle();
        // Each data entry becomes a string extra on an intent with the receive action.
        push.data.forEach(data::putString);
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data);
    }

    /** A message as the Baidu push service hands it to the app's receiver. */
    private void baidu(String message) {
        // The broadcast is limited to this package, and settle lets the receiver's work run before
        // the caller checks the outcome.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName()).putExtra("message", message));
        Launcher.settle();
    }

    @Test
    public void theSocketAnswersPingsAndResyncsWhatItMissedWhileClosed() throws Exception {
        Activity main = Launcher.mainScreen();
        NotificationService service = startedService(main);
        // The guest id is kept so the check after sign-in can show that this guest's session is
        // gone.
        String guest = prefs.getString("anonymousID", null);

        // signing in reconnects the socket as the member
        String email = "live-" + System.nanoTime() + "@example.com";
        Members.signIn(email, "VIP", "USER");
        // Signing in as VIP must open a session tagged with the member's email and close the
        // guest's session.
        await("the member's socket", () -> socket.sessions.values().stream().anyMatch(s -> email.equals(s.member)));
        assertTrue(socket.sessions.values().stream().noneMatch(s -> guest.equals(s.guest)));
        SocketEndpoint.Session session = socket.sessions.values().stream().filter(s -> email.equals(s.member)).findFirst().get();
        // The session counts the client's pings, and at least one must arrive.
        await("a ping", () -> session.pings.get() > 0);
        // addSignal pushes a VIP signal over the open socket, and it counts as stored once its
        // Signal row has a title.
        SignalEndpoints.Signal pushed = socket.addSignal("TechnicalAnalysis", "Triangle", "EURUSD", 1, "VIP");
        await("the pushed signal", () -> column(pushed.id, "title") != null);

        // closed by the server: a signal added meanwhile arrives by the resync on the reopened socket
        socket.closeAll();
        await("the close", () -> !service.pushClient.isConnected());
        // This signal goes through server.signal.add rather than the socket, so it can arrive only
        // by the resync after the client reconnects.
        SignalEndpoints.Signal missed = BackendApp.server.signal.add("TradingSignal", "MACross", "GBPUSD", 2,
                System.currentTimeMillis(), "PENDING", SignalEndpoints.EVERY_PLAN);
        await("the resync", () -> column(missed.id, "title") != null);
        assertTrue(service.pushClient.isConnected());
        // The resync is announced app-wide by a "newSignalBulk" broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "newSignalBulk".equals(i.getAction())));
    }

    @Test
    public void aSignalAddedOnTheServerReachesTheGuestAsARowAndANotification() throws Exception {
        Activity main = Launcher.mainScreen();
        startedService(main);
        // Every screen is stopped before the signal arrives, as when the user has left the app.
        leaveApp();

        SignalEndpoints.Signal signal = socket.addSignal("TechnicalAnalysis", "Triangle", "EURUSD", 4, SignalEndpoints.EVERY_PLAN);
        await("the notification", () -> shadowOf(notifications).getNotification(0) != null);
        assertEquals(signal.title(), column(signal.id, "title"));
        // The title counts the group's unread signals: one, matching "TAUnread".
        assertEquals("1 Technical Analysis", text(0, Notification.EXTRA_TITLE));
        assertEquals("New signal: " + signal.title(), text(0, Notification.EXTRA_TEXT));
        // The channel carries the default tone R.raw.def; the next test toggles swSignalCustom and
        // gets R.raw.signal instead.
        assertEquals("android.resource://com.obvetec/" + R.raw.def, notifications.getNotificationChannel("Signal").getSound().toString());
        assertEquals(1, prefs.getInt("TAUnread", 0));
        // a tap opens the signal's detail over the main screen
        Intent[] tap = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
        assertEquals("TechnicalAnalysis", tap[0].getStringExtra("sigGroupId"));
        assertEquals(SignalDetailActivity.class.getName(), tap[1].getComponent().getClassName());
        assertEquals(signal.id, ((SignalModel) tap[1].getSerializableExtra("signal")).getId());
    }

    @Test
    public void theSocketDropsWhatTheCodeDropsAndTurnsTheRestIntoNotices() throws Exception {
        Activity main = Launcher.mainScreen();
        // the user picks the new signal tone: Settings, Sound
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Activity settings = Launcher.launch(shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.laySoundSettings).performClick();
        Launcher.launch(shadowOf(settings).getNextStartedActivity()).findViewById(R.id.swSignalCustom).performClick();
        startedService(main);
        leaveApp();

        // malformed text, a symbol outside the filters and a repeated signal are dropped
        for (org.java_websocket.WebSocket connection : socket.sessions.keySet()) connection.send("{\"subject\":");
        SignalEndpoints.Signal other = socket.addSignal("TechnicalAnalysis", "Engulfing", "USDJPY", 1, SignalEndpoints.EVERY_PLAN);
        // The BTCUSD signal is stored, while the USDJPY one must leave no row, as checked below.
        SignalEndpoints.Signal signal = socket.addSignal("TechnicalAnalysis", "Triangle", "BTCUSD", 3, SignalEndpoints.EVERY_PLAN);
        // The same signal is sent again with notify set, and the unread count must not rise above
        // 1.
        socket.send(Map.of("subject", "newSignal", "signal", Map.of("id", signal.id, "category", signal.category,
                "symbol", signal.symbol, "title", signal.title()), "notify", true, "text", "again"), null);
        // a status change of a signal the guest does not watch updates the row without a notice
        socket.setStatus(signal.id, "TP");
        // The status change is sent after the earlier messages on the same socket, so waiting for
        // it also gives those messages time to be handled.
        await("the status", () -> "TP".equals(column(signal.id, "status")));
        assertNull(column(other.id, "title"));
        assertEquals(1, prefs.getInt("TAUnread", 0));
        assertEquals("1 Technical Analysis", text(0, Notification.EXTRA_TITLE));
        assertEquals("android.resource://com.obvetec/" + R.raw.signal, notifications.getNotificationChannel("Signal").getSound().toString());

        // calendar reminders; other subjects go to the push handler
        CalendarEndpoints.Event event = BackendApp.server.calendar.events.get(0);
        // A 30-minute reminder appears on id 0, titled with the event's currency and title.
        socket.remind(event, "30");
        // String.valueOf turns a missing notification's null into "null", so the check stays false
        // instead of throwing.
        await("the reminder", () -> String.valueOf(text(0, Notification.EXTRA_TEXT)).startsWith(event.title));
        assertEquals(event.title + "\nIn 30 Minutes", text(0, Notification.EXTRA_TEXT));
        assertEquals(event.currency() + " " + event.title, text(0, Notification.EXTRA_TITLE));
        // A reminder of "0" reports the actual value. The forceUpdate announcement sent after it
        // sets "shouldUpdate", so waiting on that flag leaves time for the reminder to be handled.
        socket.remind(event, "0");
        socket.announce(Map.of("subject", "forceUpdate"));
        await("the update flag", () -> prefs.getBoolean("shouldUpdate", false));
        assertEquals(event.title + "\nActual Value: " + event.actual, text(0, Notification.EXTRA_TEXT));
    }

    @Test
    public void aPushThroughFirebaseReachesTheMemberAsANotification() throws Exception {
        String email = "push-" + System.nanoTime() + "@example.com";
        Members.signIn(email, "TradingPro", "USER");
        // Play services answer from here on (under Robolectric the sign-in's own FCM token fetch fails)
        ApplicationLoader.playServicesAvailable = true;
        pForexFirebaseMessagingService messaging = Robolectric.buildService(pForexFirebaseMessagingService.class).create().get();
        // A NEW_TOKEN intent hands the token to the messaging service, which registers it with the
        // members service; the server stores it with platform "GCM".
        messaging.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-" + email));
        Launcher.settle();
        MembersEndpoints.User member = BackendApp.server.members.users.get(email);
        assertEquals("fcm-" + email, member.deviceToken);
        assertEquals("GCM", member.platform);

        leaveApp();
        SignalEndpoints.Signal signal = socket.addSignal("TradingSignal", "RangeBreak", "GBPUSD", 5, SignalEndpoints.EVERY_PLAN);
        // lastPushTo gives the push the server sent to that token, and fcm turns it into the
        // intent the messaging service receives.
        messaging.handleIntent(fcm(socket.lastPushTo("fcm-" + email)));
        // Trading signals use notification id 1.
        assertEquals("1 Trading Signals", text(1, Notification.EXTRA_TITLE));
        assertEquals("New signal: " + signal.title(), text(1, Notification.EXTRA_TEXT));
        Intent[] tap = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntents();
        assertEquals(signal.id, ((SignalModel) tap[1].getSerializableExtra("signal")).getId());
    }

    @Test
    public void inARestrictedRegionTheBaiduReceiverTakesThePushesTheNotifierHandles() throws Exception {
        Launcher.mainScreen();
        // Launching the main screen must find the region restricted, and the guest then registers
        // on the server with platform "BAIDU".
        assertTrue(ApplicationLoader.instance.isRegionRestricted());
        // The server keys the device by the receiver's channel id and user id, joined by "|".
        String device = BaiduPushReceiver.channelId + "|" + BaiduPushReceiver.userId;
        assertEquals("BAIDU", BackendApp.server.members.anonymous.get(prefs.getString("anonymousID", null)).platform);
        leaveApp();

        SignalEndpoints.Signal signal = socket.addSignal("TradingSignal", "MACross", "GBPUSD", 6, SignalEndpoints.EVERY_PLAN);
        baidu(socket.lastPushTo(device).baiduMessage());
        assertEquals("New signal: " + signal.title(), text(1, Notification.EXTRA_TEXT));

        // a message that is not JSON and a signal that does not parse are dropped
        baidu("not json");
        socket.addSignal("TechnicalAnalysis", "Triangle", "EURUSD", 1, SignalEndpoints.EVERY_PLAN);
        SocketEndpoint.Push broken = socket.lastPushTo(device);
        broken.data.put("signal", "{\"id\":");
        baidu(broken.baiduMessage());
        // The broken signal was a technical analysis, so an empty id 0 shows it was dropped along
        // with the message that is not JSON.
        assertNull(shadowOf(notifications).getNotification(0));

        // an event without a reminder is announced under its name alone
        CalendarEndpoints.Event event = BackendApp.server.calendar.events.get(1);
        // A null reminder shows the title alone, while "120" becomes "In Two Hours" below.
        socket.remind(event, null);
        baidu(socket.lastPushTo(device).baiduMessage());
        assertEquals(event.title, text(0, Notification.EXTRA_TEXT));
        socket.remind(event, "120");
        baidu(socket.lastPushTo(device).baiduMessage());
        assertEquals(event.title + "\nIn Two Hours", text(0, Notification.EXTRA_TEXT));

        // a test message, then a review update that drops the cached reviews of its kind only
        socket.announce(Map.of("subject", "test", "title", "Hello", "text", "Pushes reach this device."));
        baidu(socket.lastPushTo(device).baiduMessage());
        assertEquals("Hello", text(0, Notification.EXTRA_TITLE));
        assertEquals("Pushes reach this device.", text(0, Notification.EXTRA_TEXT));
        // Two cache entries of kind "review" are saved, one with "1" and one with "2" as the last
        // argument.
        CacheStore cache = new CacheStore(app);
        cache.save(new CacheItem("brokers", "[]", "review", "1"));
        Thread.sleep(5); // CacheStore names each cache file after the current millisecond
        cache.save(new CacheItem("binaries", "[]", "review", "2"));
        // The review announcement with detail "1" removes only the entry saved with "1".
        socket.announce(Map.of("subject", "review", "detail", "1"));
        baidu(socket.lastPushTo(device).baiduMessage());
        assertNull(cache.load("brokers"));
        assertEquals("[]", cache.load("binaries"));
    }

    @Test
    public void removingTheTaskClosesTheSocketAndSchedulesARestart() {
        Activity main = Launcher.mainScreen();
        NotificationService service = startedService(main);
        // Removing the task must stop the client from reconnecting and close the guest's session.
        service.onTaskRemoved(new Intent(app, MainActivity.class));
        await("the close", () -> socket.sessions.values().stream().noneMatch(s -> s.guest != null));
        assertFalse(service.pushClient.shouldReconnect);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm must target NotificationService so the service starts again.
        assertEquals(NotificationService.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theWatchSyncOfTheMainScreenFailsQuietlyWithoutPlayServices() {
        // Standard output is swapped for a buffer during the launch and restored in finally, even
        // if the launch throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Activity main = Launcher.mainScreen();
            assertFalse(main.isFinishing());
        } finally {
            System.setOut(out);
        }
        // The main screen prints the watch sync failure and keeps running.
        assertTrue(printed.toString().contains("watch sync failed"));
    }
}
