// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): the apps that carry the push SDK. The
// list is kept as plain JSON in this build.
package app.push.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one process-wide instance that holds the application context. parseSdkClients turns a JSON
 * array into SdkClientInfo entries and gives null on malformed JSON; findSdkClient looks entries
 * up by appId.
 */
public class ClientStore {
    private static ClientStore instance;

    public final Context context;
    public final List<SdkClientInfo> sdkClients = new ArrayList<>();

    private ClientStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ClientStore getInstance(Context context) {
        if (instance == null) {
            instance = new ClientStore(context);
        }
        return instance;
    }

    public SdkClientInfo findSdkClient(String appId, List<SdkClientInfo> clients) {
        if (clients == null) {
            return null;
        }
        for (SdkClientInfo client : clients) {
            if (appId != null && appId.equals(client.appId)) {
                return client;
            }
        }
        return null;
    }

    public List<SdkClientInfo> parseSdkClients(String json) {
        List<SdkClientInfo> clients = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                SdkClientInfo client = new SdkClientInfo(item.optString("apiKey", null), item.optString("packageName", null));
                client.appId = item.optString("appId", "");
                client.versionCode = item.optInt("versionCode");
                clients.add(client);
            }
        } catch (JSONException e) {
            return null;
        }
        return clients;
    }
}
