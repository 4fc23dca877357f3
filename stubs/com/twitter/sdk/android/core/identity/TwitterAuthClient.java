// Stand-in for the Twitter kit's TwitterAuthClient (the kit is not served by the registries here): no Twitter sign-in service is
// reachable, so authorize() reports a failure to the callback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public final AuthState authState = new AuthState();

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (authState.isAuthorizeInProgress()) {
            callback.failure(new TwitterException("Authorize already in progress"));
            return;
        }
        callback.failure(new TwitterException("Twitter sign-in is not available"));
    }
}
