// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): the plain title-and-text notification.
package app.push.core;

import android.app.Notification;
import android.content.Context;

public class DefaultNotificationBuilder extends PersistentNotificationBuilder {

    @Override
    public Notification build(Context context) {
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(icon);
        Notification notification = builder.build();
        notification.flags |= priorityLevel;
        notification.defaults = style;
        return notification;
    }
}
