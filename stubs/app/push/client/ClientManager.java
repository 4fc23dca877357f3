// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): the apps bound to the push channel. The
// bind list is kept as plain JSON in this build, so there is nothing to decode.
package app.push.client;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientManager {
    public static ClientManager sInstance;

    public final Context appContext;
    public final ArrayList<PushClientInfo> clientsV2 = new ArrayList<>();

    private ClientManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized ClientManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ClientManager(context);
        }
        return sInstance;
    }

    public static String decodeBindInfo(String bindInfo) {
        return bindInfo;
    }

    public static ArrayList<PushClientInfo> parseClients(String json) {
        ArrayList<PushClientInfo> clients = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PushClientInfo client = new PushClientInfo();
                client.packageName = item.optString("packageName", null);
                client.appId = item.optString("appId", null);
                client.apiKey = item.optString("apiKey", null);
                client.userId = item.optString("userId", "");
                client.pushSdkVersion = item.optInt("pushSdkVersion");
                client.versionCode = item.optInt("versionCode");
                clients.add(client);
            }
        } catch (JSONException e) {
            return null;
        }
        return clients;
    }

    public PushClientInfo getPushClient(String appId) {
        for (PushClientInfo client : clientsV2) {
            if (appId != null && appId.equals(client.appId)) {
                return client;
            }
        }
        return null;
    }
}
