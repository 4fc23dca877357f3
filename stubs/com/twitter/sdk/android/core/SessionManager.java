// Stand-in for the Twitter kit's SessionManager (the kit is not served by the registries here): the stand-in sign-in never
// stores a session, so clearing has nothing to remove.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    public void clearActiveSession() {
    }
}
