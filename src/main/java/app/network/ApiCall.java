package app.network;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;

import app.session.AuthManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * ApiCall Class in charge of making a request in background for android devices (UI),
 * and returning the result thru {@link ResultCallback#onResult(int result, String error)}
 */
public class ApiCall {
    public ApiRequest request;
    public ResultCallback callback;
    public Context context;
    public RequestTask asyncTask;

    public int timeoutSeconds;
    public String responseBody;

    /**
     * Constructor for ApiCall
     *
     * @param request Request information
     * @param callback callback for results
     */
    public ApiCall(Context context, ApiRequest request, ResultCallback callback) {
        this.callback = callback;
        this.request = request;
        this.timeoutSeconds = 20;
        this.context = context;
    }

    /**
     * Constructor for ApiCall with higher timeout or lower
     *
     * @param request Request information
     * @param timeoutSeconds seconds to timeout connection
     * @param callback callback for results
     */
    public ApiCall(Context context, ApiRequest request, int timeoutSeconds, ResultCallback callback) {
        this.callback = callback;
        this.request = request;
        this.timeoutSeconds = timeoutSeconds;
        this.context = context;
    }

    /**
     * Executes the request in background and returns a result thru callback
     * <p>Result:
     * <ul>
     *     <li>HTTP status code of the response</li>
     *     <li>-1: Request Timeout</li>
     *     <li>-2: Server Connection failed or task cancelled</li>
     *     <li>-3: Unknown Error</li>
     *     <li>-4: Refresh Token Expired</li>
     * </ul>
     * </p>
     */
    public void execute() {
        asyncTask = new RequestTask();
        // Runs on the shared thread pool so several calls can proceed in parallel.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Perform Request and return result
     *
     * @return result response or error
     *
     * @see #execute()
     */
    public final int performRequest() {

        try {
            String url = request.url;
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            // The same timeoutSeconds is applied to all three client timeout settings.
            client.connectTimeout(this.timeoutSeconds, TimeUnit.SECONDS);
            client.readTimeout(this.timeoutSeconds, TimeUnit.SECONDS);
            client.writeTimeout(this.timeoutSeconds, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = client.build();
            Request.Builder r = new Request.Builder();
            // A GET with no params gets no '?', since buildQueryString returns null then. Methods
            // other than GET and POST send neither query nor body.
            if (request.method.equals("GET") && request.buildQueryString() != null)
                url = url + "?" + request.buildQueryString();
            if (request.method.equals("POST")) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> entry : request.params.entrySet()) {
                    String name = entry.getKey();
                    String value = entry.getValue();
                    // A null key or value throws here, and the request ends as -3.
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

            // Tags this thread's socket traffic with its id for network usage stats.
            TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());
            Call call = okHttpClient.newCall(r.build());
            Response response = call.execute();
            // The body is kept so doInBackground can check it and the callback can receive it.
            responseBody = response.body().string();

            return response.code();
        } catch (SocketTimeoutException e) {
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ConnectException)
                return -2;
            return -3;
        }
    }

    /**
     * An Async task for do request requests on background
     */
    public class RequestTask extends AsyncTask<Void, Void, Integer> {

        public RequestTask() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = performRequest();
            // On 401 refresh the token and retry the request once
            if (result == 401 && !responseBody.contains("Invalid refresh token (expired)")) {
                // RefreshCallback writes the retry status or -401 into this one-element array.
                int[] refreshTokenResultCode = new int[1];
                AuthManager.instance.refreshToken(context, new RefreshCallback(ApiCall.this, refreshTokenResultCode));
                return refreshTokenResultCode[0];
            } else {
                return result;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A cancelled task always reports -2, whatever the request returned.
            if (isCancelled())
                result = -2;
            // Both a failed refresh (-401) and a plain 401 reach the callback as -4.
            if (result == -401) {
                if (callback != null)
                    callback.onResult(-4, "Refresh Token Expired");
            } else {
                if (callback != null) {
                    if (result == 401) {
                        callback.onResult(-4, "Refresh Token Expired");
                    } else {
                        callback.onResult(result, responseBody);
                    }
                }

            }
        }
    }

    public interface ResultCallback {
        void onResult(int result, String error);
    }
}
