package app.session;

import android.content.Context;

import app.network.ApiCall;

/**
 * Reply to deleteAnonymousUser, sent once a user has signed in: when the server answered, the
 * stored anonymous id and token are dropped. Without an answer they are kept, so the next sign-in
 * deletes them again.
 */
public class AnonymousIdClearCallback implements ApiCall.ResultCallback {
    public final PushTokenManager manager;

    public AnonymousIdClearCallback(PushTokenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int result, String body) {
        if (result == 200) {
            manager.context.getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit()
                    .remove("anonymousID")
                    .remove("anonymousToken")
                    .apply();
        }
    }
}
