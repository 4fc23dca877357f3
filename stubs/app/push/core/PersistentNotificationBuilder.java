// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): a notification layout that is stored
// serialized and builds the notification for a push.
package app.push.core;

import android.app.Notification;
import android.content.Context;

import java.io.Serializable;

public abstract class PersistentNotificationBuilder implements Serializable {
    public String title;
    public String content;
    public int priorityLevel;
    public int style;
    public int icon;

    public abstract Notification build(Context context);
}
