// Stand-in for Zendesk's ZendeskCallback (the Zendesk SDK is not served by the registries here).
package com.zendesk.service;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);
}
