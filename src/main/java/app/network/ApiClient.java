package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import app.review.ui.ProfileFragment;
import app.session.AuthManager;
import app.session.LocationChecker;
import app.util.StringUtils;

import i.a0;
import i.c0;
import i.q;
import i.t;
import i.x;
import i.z;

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
     * Counts 401s across all calls on this instance: the first two trigger a refresh, later ones
     * do not.
     */
    public int retriesLeft = 3;

    public ApiClient(Context context, int timeout) {
        this.timeoutSeconds = timeout;
        this.context = context;
    }

    public String sendRequest(ApiRequest request) {
        String url = request.url;
        try {
            x.b_2 client = new x.b_2();
            // All three client timeout settings use timeoutSeconds.
            client.b(this.timeoutSeconds, TimeUnit.SECONDS);
            client.c(this.timeoutSeconds, TimeUnit.SECONDS);
            client.e(this.timeoutSeconds, TimeUnit.SECONDS);
            x okHttpClient = new x(client);
            a0.a_2 r = new a0.a_2();
            if (request.method.equals("GET") && request.buildQueryString() != null)
                url += "?" + request.buildQueryString();
            if (request.method.equals("POST")) {
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                for (Map.Entry<String, String> entry : request.params.entrySet()) {
                    String name = entry.getKey();
                    String value = entry.getValue();
                    Objects.requireNonNull(name, "name == null");
                    Objects.requireNonNull(value, "value == null");
                    names.add(t.c(name, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
                    values.add(t.c(value, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
                }
                r.d("POST", new q(names, values));
            }
            for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();
                r.c_4.a(name, value);
            }
            r.e(url);
            z call = (z) okHttpClient.a(r.a());
            c0 r_ = call.c();
            String info = "content type: " + r_.r.b();
            this.lastResponse = r_.r.f();
            // The body is returned for any status, so callers cannot tell success from error by
            // the result.
            switch (r_.n) {
                case 200:
                    if (this.lastResponse.length() == 0) {}
                    return this.lastResponse;
                case 401:
                    this.retriesLeft--;
                    if (this.retriesLeft > 0) {
                        // On success the request is resent with a new Bearer header, and its body
                        // replaces lastResponse.
                        AuthManager.instance.refreshToken(this.context, new AuthManager.TokenCallback() {
                            @Override
                            public void onSuccess() {
                                StringBuilder builder = StringUtils.newBuilder("Bearer ");
                                request.headers.put("Authorization", StringUtils.appendAndBuild(ProfileFragment.currentUser, builder));
                                lastResponse = sendRequest(request);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                    // Returns the 401 body unless the refresh callback already replaced
                    // lastResponse before refreshToken returned.
                    return this.lastResponse;
                default:
                    return this.lastResponse;
            }
        } catch (SocketTimeoutException e) {
            if (this.context == null)
                return null;
            // Mode 0 gives private preferences. lastIPCheck defaults to 1, so the first timeout
            // always runs a location check.
            SharedPreferences pref = this.context.getSharedPreferences("PFPref", 0);
            // Location checks are throttled to one per 10,000 ms (10 s) across timeouts.
            if ((System.currentTimeMillis() - pref.getLong("lastIPCheck", 1)) > 10000) {
                new LocationChecker(this.context).checkLocation(null);
                pref.edit().putLong("lastIPCheck", System.currentTimeMillis()).apply();
            }
            return null;
        } catch (Exception e) {
            // Any other failure, including a null param, returns null just like a timeout.
            e.printStackTrace();
            return null;
        }
    }
}
