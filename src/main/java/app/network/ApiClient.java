/*
 * Sends one HTTP request with OkHttp on the calling thread and returns the response body as a
 * string, or null on any failure. sendRequest turns an ApiRequest into a GET with a query string
 * or a POST form, adds its headers, and keeps the body in lastResponse. A 401 starts a token
 * refresh through AuthManager, whose success callback rewrites the Authorization header and calls
 * sendRequest again. A timeout may start a location check, rate-limited through shared
 * preferences.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import app.review.ui.ProfileFragment;
import app.session.AuthManager;
import app.session.LocationChecker;
import common.text.StringUtils;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class ApiClient {
    public int timeoutSeconds = 10;
    public String lastResponse = null;
    public Context context;
    /**
     * Shared by every call on this instance and never reset here: 3→2 and 2→1 each allow a
     * refresh, but 1→0 does not, so a client refreshes at most twice.
     */
    public int retriesLeft = 3;

    public ApiClient(Context context, int timeout) {
        this.timeoutSeconds = timeout;
        this.context = context;
    }

    public String sendRequest(ApiRequest request) {
        String url = request.url;
        try {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            client.connectTimeout(this.timeoutSeconds, TimeUnit.SECONDS);
            client.readTimeout(this.timeoutSeconds, TimeUnit.SECONDS);
            client.writeTimeout(this.timeoutSeconds, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = client.build();
            Request.Builder r = new Request.Builder();
            // Only the exact strings "GET" and "POST" are handled. Any other method is sent as a
            // plain GET without params, because Request.Builder defaults to GET.
            if (request.method.equals("GET") && request.buildQueryString() != null)
                url += "?" + request.buildQueryString();
            if (request.method.equals("POST")) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> entry : request.params.entrySet()) {
                    String name = entry.getKey();
                    String value = entry.getValue();
                    // A null key or value throws NullPointerException, which the catch below turns
                    // into a null return.
                    Objects.requireNonNull(name, "name == null");
                    Objects.requireNonNull(value, "value == null");
                    form.add(name, value);
                }
                r.method("POST", form.build());
            }
            for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();
                r.addHeader(name, value);
            }
            r.url(url);
            Call call = okHttpClient.newCall(r.build());
            Response r_ = call.execute();
            String info = "content type: " + r_.body().contentType();
            // A body can be read only once, so it is cached here for every branch of the switch
            // and for the refresh callback.
            this.lastResponse = r_.body().string();
            switch (r_.code()) {
                case 200:
                    if (this.lastResponse.length() == 0) {}
                    return this.lastResponse;
                case 401:
                    this.retriesLeft--;
                    if (this.retriesLeft > 0) {
                        // On success this resends the same ApiRequest with a fresh bearer header
                        // and stores that result in lastResponse. Whether this happens before the
                        // return below depends on when AuthManager invokes the callback.
                        AuthManager.instance.refreshToken(this.context, new AuthManager.TokenCallback() {
                            @Override
                            public void onSuccess() {
                                StringBuilder builder = StringUtils.newStringBuilder("Bearer ");
                                request.headers.put("Authorization", StringUtils.buildBearer(ProfileFragment.currentUser, builder));
                                lastResponse = sendRequest(request);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                    // Returns the 401 body unless the callback has already replaced lastResponse.
                    return this.lastResponse;
                default:
                    return this.lastResponse;
            }
        } catch (SocketTimeoutException e) {
            // Without a context there are no preferences to read, so a timeout just returns null.
            if (this.context == null)
                return null;
            SharedPreferences pref = this.context.getSharedPreferences("PFPref", 0);
            // The default of 1 makes the first timeout always trigger the check. After that, at
            // most one check runs per 10000 ms: a timeout 12000 ms after the last check runs it,
            // one after 8000 ms does not.
            if ((System.currentTimeMillis() - pref.getLong("lastIPCheck", 1)) > 10000) {
                new LocationChecker(this.context).checkLocation(null);
                pref.edit().putLong("lastIPCheck", System.currentTimeMillis()).apply();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
