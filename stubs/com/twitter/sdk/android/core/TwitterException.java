// Stand-in for the Twitter kit's TwitterException (the kit is not served by the registries here).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
