package app.notification;

import com.obvetec.service.NotificationService;

/**
 * Closes the service's live signal socket when the app's task is removed. It runs on its own
 * thread, so sending the close frame does not block onTaskRemoved.
 */
public class NotificationStopTask implements Runnable {
    private final NotificationService service;

    public NotificationStopTask(NotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.pushClient != null) {
            service.pushClient.disconnect();
        }
    }
}
