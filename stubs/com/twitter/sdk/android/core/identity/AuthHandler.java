// Stand-in for the Twitter kit's AuthHandler (the kit is not served by the registries here): one pending authorization.
package com.twitter.sdk.android.core.identity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;

public class AuthHandler {
    public final int requestCode;
    private final Callback<TwitterSession> callback;

    public AuthHandler(int requestCode, Callback<TwitterSession> callback) {
        this.requestCode = requestCode;
        this.callback = callback;
    }

    public Callback<TwitterSession> getCallback() {
        return callback;
    }
}
