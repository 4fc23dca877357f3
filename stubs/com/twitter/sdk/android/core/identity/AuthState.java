// Stand-in for the Twitter kit's AuthState (the kit is not served by the registries here): the authorization in progress.
package com.twitter.sdk.android.core.identity;

import java.util.concurrent.atomic.AtomicReference;

public class AuthState {
    final AtomicReference<AuthHandler> authHandlerRef = new AtomicReference<>(null);

    public boolean isAuthorizeInProgress() {
        return authHandlerRef.get() != null;
    }

    public AuthHandler getAuthHandler() {
        return authHandlerRef.get();
    }

    public void endAuthorize() {
        authHandlerRef.set(null);
    }
}
