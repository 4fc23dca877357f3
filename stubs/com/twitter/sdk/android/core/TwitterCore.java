// Stand-in for the Twitter kit's TwitterCore (the kit is not served by the registries here): the session store started by the Twitter kit.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;

    private final TwitterAuthConfig authConfig;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
        instance = this;
    }

    public static TwitterCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
