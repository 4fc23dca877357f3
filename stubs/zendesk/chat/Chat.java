// Stand-in for Zendesk's Chat entry point (the Zendesk SDK is not served by the registries here): keeps the account key and the
// providers; there is no chat service behind it.
package zendesk.chat;

import android.content.Context;

public enum Chat {
    INSTANCE;

    private String accountKey;
    private Providers providers;

    public void init(Context context, String accountKey) {
        this.accountKey = accountKey;
        if (providers == null) {
            providers = new Providers();
        }
    }

    public Providers providers() {
        return providers;
    }
}
