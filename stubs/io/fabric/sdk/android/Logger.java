// Stand-in for Fabric's Logger (Fabric is not served by the registries here).
package io.fabric.sdk.android;

public interface Logger {

    boolean isLoggable(String tag, int level);
}
