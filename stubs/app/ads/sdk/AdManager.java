// Stand-in for the ad SDK entry point called by TradingToolsFragment; initialising it does nothing.
package app.ads.sdk;

import android.content.Context;

public class AdManager {
    private static AdManager instance;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Context context, String appId, Object options) {
    }
}
