// Stand-in for Fabric's DefaultLogger (Fabric is not served by the registries here): logs from a minimum level up.
package io.fabric.sdk.android;

import android.util.Log;

public class DefaultLogger implements Logger {
    private final int logLevel;

    public DefaultLogger() {
        this.logLevel = Log.INFO;
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        return level >= logLevel;
    }
}
