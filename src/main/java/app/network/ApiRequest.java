/*
 * Describes one HTTP request as a URL, a method (GET unless changed), params and headers.
 * ApiClient and ApiCall build their OkHttp requests from it.
 */
package app.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import common.text.StringUtils;

public class ApiRequest {
    public String url;

    public String method = "GET";

    public Map<String, String> params = new HashMap();

    public Map<String, String> headers = new HashMap();

	public String buildQueryString() {
        // Returning null rather than an empty string lets callers skip appending "?".
        if (this.params.size() == 0)
            return null;
        StringBuilder sb = new StringBuilder();
        // Keys are appended raw and only values are URL-encoded as UTF-8. Pair order follows
        // HashMap iteration, not insertion order.
        Iterator<String> it = this.params.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            String value = null;
            try {
                value = URLEncoder.encode(this.params.get(key), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (sb.length() > 0)
                sb.append("&");
            sb.append(key).append("=").append(value);
        }
        String result = sb.toString();
        return sb.toString();
    }

    public void addParam(String key, String value) {
        String oldValue = this.params.get(key);
        // A null or empty previous value is replaced. Otherwise the old value, a comma and the new
        // value are passed to StringUtils.concat.
        if (oldValue == null || oldValue.isEmpty()) {
            oldValue = value;
        } else {
            oldValue = StringUtils.concat(oldValue, ",", value);
        }
        this.params.put(key, oldValue);
    }
}
