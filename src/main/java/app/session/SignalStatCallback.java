/*
 * Receives the result of a signal statistics request and reports it through the listener of the
 * SettingsManager that created it. It passes along the signal id, list position and both views so
 * the listener can update that row.
 */
package app.session;

import app.util.AppHelpers;
import android.view.View;

import app.network.ApiCall;

public class SignalStatCallback implements ApiCall.ResultCallback {
    private final SettingsManager host;
    private final String signalId;
    private final int position;
    private final View statusIcon;
    private final View progressView;

    public SignalStatCallback(SettingsManager host, String signalId, int position, View statusIcon, View progressView) {
        this.host = host;
        this.signalId = signalId;
        this.position = position;
        this.statusIcon = statusIcon;
        this.progressView = progressView;
    }

    @Override
    public void onResult(int statusCode, String responseBody) {
        // A 200 whose service status is "0" reports removal, and any other 200 status reports
        // nothing. Any non-200 code reports a result of 0. Each report is skipped when no listener
        // is set.
        if (statusCode == 200) {
            String raw = AppHelpers.serviceStatus(responseBody);
            if (raw.equals("0") && host.listener != null)
                host.listener.onStatRemoved(signalId, position, statusIcon, progressView);
        }
        else
        if (host.listener != null)
            host.listener.onResult(signalId, position, 0, statusIcon, progressView);
    }
}
