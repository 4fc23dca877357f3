/*
 * Keeps a long-running socket connection to the signal server and turns its messages into database
 * writes, in-app broadcasts and notifications. onStartCommand fetches the DatabaseHelper before
 * calling connect, because the socket listener writes through dataStore. Messages are routed by
 * their "subject" field: new or changed trading signals are stored and broadcast, economic
 * calendar events are removed from the database and shown as a notification, and any other subject
 * goes to SignalNotifier's generic push handler. When the app's task is removed, the service
 * schedules its own restart.
 */
package com.obvetec.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import app.database.DatabaseHelper;
import app.notification.NotificationStopTask;
import app.session.SignalNotifier;
import app.session.SignalSocket;
import app.review.ui.SignalListFragment;
import app.util.AppHelpers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obvetec.model.SignalModel;
import com.obvetec.model.economicCalendar.Row;

import java.io.IOException;

import org.json.JSONObject;

public class NotificationService extends Service {

    public static NotificationService instance;
    public SignalSocket pushClient;
    public DatabaseHelper dataStore;

    /**
     * The system constructs the service, so the static instance points at the most recent one from
     * the moment it is created.
     */
    public NotificationService() {
        instance = this;
    }

    /**
     * With reconnect true, an existing client is disconnected and reconnected in place. With
     * false, a connected client is kept as is. In every other case, including an existing client
     * that is not connected, a fresh SignalSocket replaces pushClient.
     */
    public void connect(boolean reconnect) {
        if (pushClient != null) {
            if (reconnect) {
                pushClient.disconnect();
                pushClient.connect();
                return;
            }
            if (pushClient.isConnected()) {
                return;
            }
        }
        pushClient = new SignalSocket(this, new SignalSocket.SocketListener() {
            @Override
            public void onMessage(String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    String type = json.getString("subject");
                    switch (type) {
                        case "signalStatusChange":
                        case "newSignal":
                            boolean newSignal = type.equals("newSignal");
                            SignalModel signal = AppHelpers.parseSignal(json.getString("signal"));
                            if (signal == null) {
                                return;
                            }
                            // Signals whose symbol appears in neither SignalListFragment filter
                            // list are dropped before anything is stored or broadcast.
                            if (!SignalListFragment.symbolsFilterTechnical.contains(signal.getSymbol()) && !SignalListFragment.symbolsFilterTrading.contains(signal.getSymbol())) {
                                return;
                            }
                            String signalId = signal.getId();
                            int timeFrame = signal.getTimeframeId();
                            String signalTitle = signal.getTitle();
                            // getBoolean throws if "notify" is absent, so such a message fails
                            // into the outer catch before the database is touched.
                            boolean changeFinalStatus = json.getBoolean("notify");
                            if (newSignal) {
                                // When insertSignal returns false, the new signal is neither
                                // broadcast nor notified.
                                if (!dataStore.insertSignal(signal, false)) {
                                    return;
                                }
                            } else {
                                dataStore.saveSignal(signal, changeFinalStatus);
                            }

                            Intent intent = new Intent(newSignal ? "newSignal" : "SignalUpdate");
                            intent.putExtra("signal", signal);
                            intent.putExtra("notify", changeFinalStatus);
                            // Category "TradingSignal" maps to 0 and any other category maps to 1.
                            intent.putExtra("sig", signal.getCategory().equals("TradingSignal") ? 0 : 1);
                            sendBroadcast(intent);
                            // Only messages flagged notify raise a notification; the broadcast is
                            // sent either way.
                            if (changeFinalStatus) {
                                SignalNotifier.getInstance(NotificationService.this).notifyUnread(signal, json.getString("text"), NotificationService.this);
                            }
                            break;
                        case "ecEvent":
                            Row event;
                            try {
                                event = new ObjectMapper().readValue(json.getString("event"), Row.class);
                                dataStore.deleteEvent(event);
                                // optString does not throw when reminder is missing, and a value
                                // that matches no case adds no suffix to the title.
                                String reminder = json.optString("reminder");
                                String title = String.valueOf(event.getEvent());
                                // For reminder "60" and event name "CPI", the title becomes "CPI",
                                // then a new line, then "In One Hour"; reminder "0" appends the
                                // event's actual value instead.
                                switch (reminder) {
                                    case "0":
                                        title += "\nActual Value: " + event.getActual();
                                        break;
                                    case "120":
                                        title += "\nIn Two Hours";
                                        break;
                                    case "60":
                                        title += "\nIn One Hour";
                                        break;
                                    case "30":
                                        title += "\nIn 30 Minutes";
                                        break;
                                }
                                SignalNotifier.getInstance(NotificationService.this).notifyMessage(title, json.getString("text"), NotificationService.this);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            // Any other subject passes the raw message through AppHelpers.parseStringMap to the
                            // generic push handler.
                            SignalNotifier.getInstance(NotificationService.this).handlePush(AppHelpers.parseStringMap(message), NotificationService.this);
                    }
                } catch (Exception e) {
                    // A failure while handling one message is logged and reported, and onMessage
                    // returns normally, ready for the next message.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        pushClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // dataStore must be set before connect, so the listener never writes through a null
            // helper.
            dataStore = DatabaseHelper.getInstance(this);
            connect(false);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only ever started.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            if (pushClient != null && pushClient.isConnected()) {
                // The stop task runs on its own thread, so onTaskRemoved does not wait for it.
                new Thread(new NotificationStopTask(this)).start();
            }
            if (rootIntent != null) {
                PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 0,
                        new Intent(getApplicationContext(), NotificationService.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
                // The one-shot PendingIntent restarts this service once, 30000 ms (30 seconds)
                // after the task is removed, on the elapsed-realtime clock, which does not wake a
                // sleeping device.
                alarmService.set(
                        AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + 30000,
                        restartServicePendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        super.onTaskRemoved(rootIntent);
    }
}
