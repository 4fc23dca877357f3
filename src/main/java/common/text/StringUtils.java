package common.text;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.obvetec.model.User;

/**
 * Small string, header and preference helpers shared by the screens and the network layer.
 */
public class StringUtils {

    public static StringBuilder newStringBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * The Authorization header value: builder (holding "Bearer ") followed by the user's access
     * token.
     */
    public static String buildBearer(User user, StringBuilder builder) {
        return builder.append(user.getToken()).toString();
    }

    /**
     * A base address followed by an endpoint path, e.g. membersApiUrl + "getProfile".
     */
    public static String buildUrl(StringBuilder builder, String base, String path) {
        return builder.append(base).append(path).toString();
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendThreeAndBuild(StringBuilder builder, String first, String second, String third) {
        return builder.append(first).append(second).append(third).toString();
    }

    /**
     * The length of text as it will be appended (a null appends as "null") plus length.
     */
    public static int addLength(String text, int length) {
        return String.valueOf(text).length() + length;
    }

    /**
     * Joins two SQL conditions with AND; an empty one is left out.
     */
    public static String combineWhere(String first, String second) {
        if (second.isEmpty())
            return first;
        return first.isEmpty() ? second : first + " AND " + second;
    }

    public static void putPreference(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * True when the field holds nothing but white space.
     */
    public static boolean isEmpty(EditText field) {
        return field.getText().toString().trim().isEmpty();
    }
}
