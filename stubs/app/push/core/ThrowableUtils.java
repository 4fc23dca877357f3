// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): a throwable's stack trace as text.
package app.push.core;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtils {

    public static String stackTraceOf(Context context, Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
