// Stand-in for the Twitter kit started through Fabric (the kit is not served by the registries here).
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
    public final TwitterCore core;

    /**
     * Only TwitterCore is made here; the real kit also starts its tweet UI and composer kits.
     */
    public Twitter(TwitterAuthConfig authConfig) {
        core = new TwitterCore(authConfig);
    }

    public static Twitter getInstance() {
        Twitter twitter = Fabric.getKit(Twitter.class);
        if (twitter == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
        return twitter;
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return getInstance().core.getSessionManager();
    }

    public static void logOut() {
        getSessionManager().clearActiveSession();
    }
}
