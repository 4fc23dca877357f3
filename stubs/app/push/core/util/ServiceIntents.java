// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): the intent that carries a command to the
// push service.
package app.push.core.util;

import android.content.Context;
import android.content.Intent;

public class ServiceIntents {

    public static Intent newServiceIntent(Context context) {
        return new Intent("com.baidu.android.pushservice.action.METHOD");
    }
}
