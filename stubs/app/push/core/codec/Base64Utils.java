// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): Base64 through the platform codec.
package app.push.core.codec;

import android.util.Base64;

public class Base64Utils {

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
