/*
 * Turns push payloads into local actions. Signal pushes raise per-category unread counters in
 * shared preferences and post system notifications, and other subjects clear cache entries, delete
 * calendar events, show plain messages or set an update flag. handlePush dispatches on the
 * subject, notifyUnread counts and picks a notification id, and notifySignal builds the title,
 * sound and tap intent. notifyChannel (Android O and later) or notifyLegacy then posts the item
 * plus a group summary under id 88. The counts behind that summary live in an in-memory array on
 * the shared instance, so its total covers only ids posted since the instance was created.
 */
package app.session;

import app.util.AppHelpers;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.database.DatabaseHelper;
import app.review.ui.MainFragment;
import app.util.CacheStore;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvetec.R;
import com.obvetec.activity.MainActivity;
import com.obvetec.activity.SignalDetailActivity;
import com.obvetec.model.SignalModel;
import com.obvetec.model.economicCalendar.Row;
import com.obvetec.model.enums.SignalStatus;
import com.obvetec.services.ApplicationLoader;

import java.io.IOException;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SignalNotifier {

    /**
     * Shared instance returned by getInstance; the first caller's context fixes largeScreen and
     * prefs for the rest of the process.
     */
    static SignalNotifier instance;
    boolean largeScreen;
    /**
     * Summary titles indexed by notification ids 0, 1 and 2; any id that reaches code reading this
     * array must stay in that range.
     */
    private final String[] categoryNames = {"Technical Analysis", "Trading Signals", "Binary Options Signals"};
    /**
     * Last count posted for each id 0..2, kept only in memory; the group summary shows their sum.
     */
    final private int[] unreadCounts = {0, 0, 0};
    /**
     * Preference store holding the TAUnread/TSUnread counters, the sound switches and the update
     * flag used below.
     */
    private SharedPreferences prefs;
    public SignalNotifier(Context context) {
        // Resource flag that decides in notifySignal whether a tap opens MainActivity (true) or
        // SignalDetailActivity (false).
        largeScreen = context.getResources().getBoolean(R.bool.is_large);
        prefs = context.getSharedPreferences("PFPref", 0);
    }


    /**
     * Creates the instance on first use; the contexts of later calls are ignored.
     */
    public static SignalNotifier getInstance(Context context) {
        if (instance != null)
            return instance;
        instance = new SignalNotifier(context);
        return instance;
    }



    /**
     * Posts through NotificationCompat with no channel id, for systems before Android O. When
     * category is null only the single item is posted, which is how id 9 avoids indexing
     * categoryNames and unreadCounts.
     */
    public final void notifyLegacy(int unread, String category, int notificationId, Uri customSound, String body, SpannableString titleSpan, PendingIntent resultPendingIntent, Context context) {
        final int approvedBadgeCount = unread;
        final int categoryId = notificationId;
        final String categoryName = category;
        final Context contextRef = context;
        final NotificationManagerCompat notifier;
        notifier = NotificationManagerCompat.from(contextRef);
        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(contextRef, (String) null);
        NotificationCompat.Builder builder = notificationBuilder;

            builder.setSmallIcon(R.drawable.notif_small);
            builder.setLargeIcon(BitmapFactory.decodeResource(contextRef.getResources(), R.mipmap.ic_launcher));


        builder.setAutoCancel(true);
        builder.setNumber(approvedBadgeCount);
        builder.setContentTitle(titleSpan);
        builder.setContentText(body);
        builder.setContentIntent(resultPendingIntent);
        builder.setOnlyAlertOnce(true);

        NotificationCompat.BigTextStyle bigText;
        bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(body);
        builder.setStyle(bigText);

        // The sound is attached per notification here, unlike the channel path where it belongs to
        // the channel.
        if (customSound != null) {
            builder.setSound(customSound, AudioManager.STREAM_NOTIFICATION);
        }
        if (category != null)
            builder.setGroup(categoryName);
        // Posting with an id already in use replaces that notification, so each id shows at most
        // one item.
        notifier.notify(categoryId, builder.build());

        if (category != null) {
            // The count is stored before summing so the summary includes this post: counts {2,0,0}
            // followed by a post of id 1 with 3 give "5 New Signals".
            unreadCounts[notificationId] = approvedBadgeCount;
            NotificationCompat.Builder summaryBuilder;
            summaryBuilder = new NotificationCompat.Builder(contextRef, (String) null);
            NotificationCompat.Builder summaryBuilderRef = summaryBuilder;
            summaryBuilderRef.setContentTitle(categoryNames[notificationId]);
                summaryBuilderRef.setSmallIcon(R.drawable.notif_small);
                summaryBuilderRef.setLargeIcon(BitmapFactory.decodeResource(contextRef.getResources(), R.mipmap.ic_launcher));

            NotificationCompat.BigTextStyle summaryStyle = new NotificationCompat.BigTextStyle();
            summaryStyle.setSummaryText(unreadCounts[0] + unreadCounts[1] + unreadCounts[2] + " New Signals");
            summaryBuilderRef.setStyle(summaryStyle);

            summaryBuilderRef.setGroup(categoryName);
            summaryBuilderRef.setGroupSummary(true);
            summaryBuilderRef.setNumber(unreadCounts[0] + unreadCounts[1] + unreadCounts[2]);
            summaryBuilderRef.setContentIntent(resultPendingIntent);
            Notification summaryNotification = summaryBuilderRef.build();
            // The fixed id 88 means there is one summary notification overall, replaced by every
            // post whatever its group.
            notifier.notify(88, summaryNotification);

        }
    }

    /**
     * On O and later each notification needs a channel, so the "Signal" channel is created on
     * every call with high importance and badges on. Re-creating an existing channel does not
     * change its sound, so the sound from the first creation stays. notificationId must be 0..2
     * here because it indexes both arrays unconditionally.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public final void notifyChannel(int unread, String category, int notificationId, Uri customSound, String body, SpannableString titleSpan, PendingIntent resultPendingIntent, Context context) {

        final int approvedBadgeCount = unread;
        final int categoryId = notificationId;
        final String categoryName = category;
        final Context contextRef = context;

        final NotificationManager notifier;
        notifier = (NotificationManager) contextRef.getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationChannel channel;
        channel = new NotificationChannel("Signal", "Signal Notification", NotificationManager.IMPORTANCE_HIGH);
        if (customSound != null)
            channel.setSound(customSound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        channel.setShowBadge(true);
        notifier.createNotificationChannel(channel);

        Notification.Builder builder;
        builder = new Notification.Builder(contextRef, "Signal");
        builder.setSmallIcon(R.drawable.notif_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(contextRef.getResources(), R.mipmap.ic_launcher));
        builder.setAutoCancel(true);
        builder.setNumber(approvedBadgeCount);
        builder.setContentTitle(titleSpan);
        builder.setContentText(body);
        builder.setGroup(category);
        builder.setContentIntent(resultPendingIntent);
        builder.setOnlyAlertOnce(true);
        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.setSummaryText("summary");
        builder.setStyle(style);
        final Notification notification = builder.build();
        notifier.notify(notificationId, notification);

        // Unlike the legacy path, the summary is always posted here, so the count is stored on
        // every call.
        unreadCounts[notificationId] = approvedBadgeCount;

        builder = new Notification.Builder(contextRef, "Signal");
        builder.setContentTitle(categoryNames[notificationId]);
        builder.setSmallIcon(R.drawable.notif_small);
            builder.setLargeIcon(BitmapFactory.decodeResource(contextRef.getResources(), R.mipmap.ic_launcher));


        Notification.BigTextStyle summaryStyle = new Notification.BigTextStyle();
        summaryStyle.setSummaryText(unreadCounts[0] + unreadCounts[1] + unreadCounts[2] + " New Signals");
        builder.setStyle(summaryStyle);
        builder.setGroup(category);
        builder.setGroupSummary(true);
        builder.setNumber(unreadCounts[0] + unreadCounts[1] + unreadCounts[2]);
        builder.setContentIntent(resultPendingIntent);

        Notification groupNotification = builder.build();
        notifier.notify(88, groupNotification);


    }





    /**
     * badge is the count for this signal's category and unread is the total across categories.
     * notificationId 0 or 1 selects a category, while 9 selects the single combined item used
     * before Android N.
     */
    public void notifySignal(SignalModel signal, String status, boolean newSound, int badge, int unread, String category, int notificationId, Context context) {
        // The launcher badge is updated first, so it changes even when the early return below
        // suppresses the notification.
        updateBadge(unread, context);

        if (MainFragment.isActive)
            return;

        // The "SignalCustom" preference passed in as newSound picks between the two raw sounds.
        int soundId = newSound ? R.raw.signal : R.raw.def;
        // Builds an android.resource URI that points at the chosen raw sound inside this package.
        final Uri customSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + soundId);

        final Context contextRef = context;
        final int approvedBadgeCount = badge;
        final String encodedStatus = status;
        final String categoryName = category;
        final SignalModel decoded = signal;
        final int categoryId = notificationId;


        SpannableString titleSpan = null;
        // With a badge of 0 or less titleSpan stays null, and the notification is posted without a
        // title.
        if (approvedBadgeCount > 0) {
            if (notificationId != 9) {
                // limit covers the digits plus the following space: badge 5 gives "5 " (2
                // characters), 42 gives 3, 700 gives 4, and 1000 or more gives 5.
                int limit = approvedBadgeCount <= 999 ? (approvedBadgeCount <= 99 ? (approvedBadgeCount <= 9 ? 2 : 3) : 4) : 5;
                String prefix = approvedBadgeCount + " " + categoryNames[notificationId];
                titleSpan = new SpannableString(prefix);
                titleSpan.setSpan(new ForegroundColorSpan(0xFF5E97F6), 0, limit, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                // limit covers the bracketed total plus the space: unread 7 gives "(7) " (4
                // characters), 42 gives 5, 150 gives 6, and anything above 999 gives 7.
                int limit = unread > 999 ? 7 : (unread > 99 ? 6 : (unread <= 9 ? 4 : 5));
                String prefix = "(" + unread + ") PFOREX.COM";
                titleSpan = new SpannableString(prefix);
                titleSpan.setSpan(new ForegroundColorSpan(0xFF5E97F6), 0, limit, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Large screens open MainActivity with the pattern id, others SignalDetailActivity with
        // the whole signal. Both paths use request code 8888 with FLAG_UPDATE_CURRENT, so each new
        // notification rewrites the extras of the previous pending intent.
        if (largeScreen) {
            Intent intent = new Intent(contextRef, MainActivity.class);
            final Bundle extras = new Bundle();
            extras.putString("sigGroupId", decoded.getPatternID());
            intent.putExtras(extras);

            TaskStackBuilder taskBuilder;
            taskBuilder = TaskStackBuilder.create(contextRef);
            taskBuilder.addParentStack(MainActivity.class);
            taskBuilder.addNextIntent(intent);

            final PendingIntent resultPendingIntent = taskBuilder.getPendingIntent(8888, PendingIntent.FLAG_UPDATE_CURRENT);


            // A null status text means nothing is posted, although the badge was already updated.
            if (encodedStatus != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // For id 9 the combined total is shown, otherwise the category count.
                    final int approvedBadgeCountRef = notificationId != 9 ? badge : unread;
                    // The "SignalCustomOnOff" switch, on by default, decides whether any custom
                    // sound is attached at all.
                    Uri sound = prefs.getBoolean("SignalCustomOnOff", true) ? customSound : null;
                    notifyChannel(approvedBadgeCountRef, categoryName, categoryId, sound, encodedStatus, titleSpan, resultPendingIntent, contextRef);
                } else
                    notifyLegacy(notificationId != 9 ? badge : unread, notificationId != 9 ? category : null, notificationId, prefs.getBoolean("SignalCustomOnOff", true) ? customSound : null, encodedStatus, titleSpan, resultPendingIntent, contextRef);

            }
            return;
        }

        Intent intent = new Intent(contextRef, SignalDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final Bundle extras = new Bundle();
        extras.putSerializable("signal", decoded);
        extras.putString("fragType", signal.getCategory());
        // The signal id is added only for pending signals.
        if (signal.getStatus() == SignalStatus.PENDING) {
            extras.putString("sid", signal.getId());
            extras.putBoolean("isStatInterest", signal.getStatus() != SignalStatus.PENDING);
        }
        intent.putExtras(extras);

        TaskStackBuilder taskBuilder;
        taskBuilder = TaskStackBuilder.create(contextRef);
        taskBuilder.addParentStack(SignalDetailActivity.class);
        taskBuilder.addNextIntent(intent);
        // The first intent of the stack, the parent activity, receives the signal category as
        // sigGroupId.
        taskBuilder.editIntentAt(0).putExtra("sigGroupId", decoded.getCategory());


        final PendingIntent resultPendingIntent = taskBuilder.getPendingIntent(8888, PendingIntent.FLAG_UPDATE_CURRENT);


        if (encodedStatus != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final int approvedBadgeCountRef = notificationId != 9 ? badge : unread;
                Uri sound = prefs.getBoolean("SignalCustomOnOff", true) ? customSound : null;
                    notifyChannel(approvedBadgeCountRef, categoryName, categoryId, sound, encodedStatus, titleSpan, resultPendingIntent, contextRef);
            } else
                notifyLegacy(notificationId != 9 ? badge : unread, notificationId != 9 ? category : null, notificationId, prefs.getBoolean("SignalCustomOnOff", true) ? customSound : null, encodedStatus, titleSpan, resultPendingIntent, contextRef);

        }
    }


    /**
     * Plain message notification with the default sound, no tap intent, group "message" and id 0.
     * From Android N on, id 0 is also the technical analysis id, so a message replaces that signal
     * notification and sets its summary count to 1.
     */
    public void notifyMessage(String body, String title, Context context) {
        int soundId = R.raw.def;
        final Uri customSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + soundId);

        final String encodedStatus = body;
        final String encodedTitle = title;
        final SpannableString titleSpan = new SpannableString(encodedTitle);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notifyChannel(1, "message", 0, customSound, encodedStatus, titleSpan, null, context);
        else
            notifyLegacy(1, "message", 0, customSound, encodedStatus, titleSpan, null, context);

    }


    /**
     * Increments and persists the counter for the signal's category, then passes that count and
     * the new total to notifySignal. For example, with TAUnread 2 and TSUnread 4, a trading signal
     * makes TSUnread 5, with badge 5 and total 7. Any other category changes nothing.
     */
    public void notifyUnread(SignalModel signal, String status, Context context) {
        int taUnread = prefs.getInt("TAUnread", 0);
        int tsUnread = prefs.getInt("TSUnread", 0);
        switch (signal.getCategory()) {
            case "TradingSignal":
                tsUnread = tsUnread + 1;
                prefs.edit().putInt("TSUnread", tsUnread).apply();
                // Before Android N both categories use id 9, a single combined notification; from
                // N on, trading signals use id 1.
                notifySignal(signal, status, prefs.getBoolean("SignalCustom", false), tsUnread, taUnread + tsUnread, "signal", Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 9 : 1, context);
                break;
            case "TechnicalAnalysis":
                taUnread = taUnread + 1;
                prefs.edit().putInt("TAUnread", taUnread).apply();
                // From Android N on, technical analysis uses id 0.
                notifySignal(signal, status, prefs.getBoolean("SignalCustom", false), taUnread, taUnread + tsUnread, "signal", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? 0 : 9, context);
                break;
        }

    }


    /**
     * Dispatches on the "subject" key; a missing or unknown subject does nothing.
     */
    public void handlePush(Map<String, String> data, Context appContext) {
        String subject = data.get("subject");
        if (subject == null)
            return;

        final String msgSubjectSignal = subject;
        final Context context = appContext;
        final String encoded = data.get("detail");
        SignalModel signal;
        Row ecEvent;
        final String contentSubject = msgSubjectSignal;
        final String objType = contentSubject;
        switch (objType) {
            case "newSignal":
            case "signalStatusChange":
                signal = AppHelpers.parseSignal(data.get("signal"));
                if (signal == null)
                    return;
                String objId = signal.getId();
                // parseBoolean gives false for null or for anything other than "true" in any
                // letter case, so a missing flag suppresses the notification. Notifications are
                // also shown only while ApplicationLoader counts no started activities.
                boolean sendNotify = Boolean.parseBoolean(data.get("notify"));
                if (sendNotify && ApplicationLoader.startedActivityCount <= 0)
                    notifyUnread(signal, data.get("text"), context);
                break;

            case "test":
                notifyMessage(data.get("text"), data.get("title"), context);
                break;

            case "education":
            case "review":
            case "setting":
                // Drops the cache entry keyed by the subject and the "detail" value.
                new CacheStore(context).remove(objType, encoded);
                break;

            case "ecEvent":
                try {
                    ecEvent = (new ObjectMapper()).readValue(data.get("event"), Row.class);
                    // The event is removed from the local database before its reminder is shown.
                    DatabaseHelper.getInstance(context).deleteEvent(ecEvent);
                    String timeSlot = "";
                    // A missing "reminder" becomes the text "null" and, like any other unlisted
                    // value, adds no suffix.
                    String eventETA = String.valueOf(data.get("reminder"));
                    switch (eventETA) {
                        case "0":
                            timeSlot = "\nActual Value: " + ecEvent.getActual();
                            break;
                        case "30":
                            timeSlot = "\nIn 30 Minutes";
                            break;
                        case "60":
                            timeSlot = "\nIn One Hour";
                            break;
                        case "120":
                            timeSlot = "\nIn Two Hours";
                            break;
                    }
                    // The event name plus the time suffix becomes the body, and the "text" value
                    // becomes the title.
                    notifyMessage(ecEvent.getEvent() + timeSlot, data.get("text"), context);
                    break;
                } catch (IOException exception) {
                    exception.printStackTrace();
                    break;
                }

            case "forceUpdate":
                // Only sets the flag; acting on it is left to whatever reads "shouldUpdate".
                prefs.edit().putBoolean("shouldUpdate", true).apply();
                break;

        }
    }


    /**
     * Sets the launcher icon badge to count through ShortcutBadger.
     */
    public void updateBadge(int count, Context context) {
        ShortcutBadger.applyCount(context, count);
    }

}
