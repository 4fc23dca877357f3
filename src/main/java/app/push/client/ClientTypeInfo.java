/*
 * Decides whether an app id belongs to a push client, an SDK client or neither. resolve first
 * refreshes the ClientManager's clientsV2 list from stored bind info while holding the manager's
 * lock. It then asks the manager for a push client with that id. Failing that, it searches
 * ClientStore's in-memory SDK clients and, as a last step, a decrypted list held in settings. The
 * returned object carries the type plus the matching record, and the other record field stays
 * null.
 */
package app.push.client;

import android.content.Context;
import android.text.TextUtils;

import base.session.SessionHolder;

import app.push.core.util.DebugLog;
import app.push.core.util.SettingsReader;
import app.push.core.bind.BindInfoReader;
import app.push.core.codec.Base64Utils;

import com.baidu.android.pushservice.jni.BaiduAppSSOJni;

import java.util.ArrayList;

public class ClientTypeInfo {
    public PushClientInfo pushClient;
    public SdkClientInfo sdkClient;
    public ClientType type;

    public static ClientTypeInfo resolve(Context context, String appId) {
        ClientManager instance = ClientManager.getInstance(context);
        // Locking the manager instance makes the read-and-merge of clientsV2 atomic against other
        // code that synchronizes on the same instance.
        synchronized (instance) {
            ArrayList<PushClientInfo> parseClients;
            String read = BindInfoReader.read(context);
            if (TextUtils.isEmpty(read)) {
                DebugLog.log("ClientManager*BBind* selfbindinfo is null", context);
                // With no bind info, the session store is consulted only when DebugLog.isValid
                // allows it; otherwise read stays empty and no merge happens.
                if (DebugLog.isValid(instance.appContext)) {
                    read = instance.appContext.getPackageName() + ".push_sync";
                    read = SessionHolder.readString(instance.appContext, read, "r_v2");
                }
            }
            parseClients = null;
            if (!TextUtils.isEmpty(read)) {
                String decodeBindInfo = ClientManager.decodeBindInfo(read);
                DebugLog.log("ClientManager*BBind* clients=" + decodeBindInfo, context);
                parseClients = ClientManager.parseClients(decodeBindInfo);
            }
            // Merging needs both a live singleton and a parsed list.
            if (!(ClientManager.sInstance == null || parseClients == null)) {
                ArrayList arrayList = new ArrayList();
                for (PushClientInfo client : parseClients) {
                    arrayList.add(client.packageName);
                }
                // Entries sharing a package name with a parsed client are removed, and
                // decrementing the index rechecks the slot that shifted down. Example: [a, b, c]
                // with parsed [b, d] removes b at index 1, then checks c, leaving [a, c].
                int i = 0;
                while (i < ClientManager.sInstance.clientsV2.size()) {
                    int i2;
                    if (arrayList.contains(((PushClientInfo) ClientManager.sInstance.clientsV2.get(i)).packageName)) {
                        ClientManager.sInstance.clientsV2.remove(i);
                        i2 = i - 1;
                    } else {
                        i2 = i;
                    }
                    i = i2 + 1;
                }
                // Appending then gives [a, c, b, d], so parsed entries replace older ones with the
                // same package name.
                ClientManager.sInstance.clientsV2.addAll(parseClients);
                DebugLog.log("ClientManager*BBind* sInstance.mClientsV2.size=" + ClientManager.sInstance.clientsV2.size(), context);
            }
        }
        // This lookup runs outside the lock, after the merge.
        PushClientInfo pushClient = ClientManager.getInstance(context).getPushClient(appId);
        // A push client without a package name counts as absent.
        if (pushClient == null || TextUtils.isEmpty(pushClient.packageName)) {
            DebugLog.log("ClientTypeInfo*BBind* isRegisteredClientByAppid not PushClient! appid=" + appId, context);
            ClientStore clientStore = ClientStore.getInstance(context);
            SdkClientInfo findSdkClient = clientStore.findSdkClient(appId, clientStore.sdkClients);
            if (findSdkClient == null) {
                // Fall back to the encrypted SDK client list stored in the settings
                try {
                    // Any exception or missing native library in this fallback is swallowed, which
                    // leaves findSdkClient null.
                    String encrypted = SettingsReader.getString(clientStore.context, "com.baidu.push.sdkr");
                    if (!TextUtils.isEmpty(encrypted)) {
                        byte[] decoded = Base64Utils.decode(encrypted.getBytes());
                        findSdkClient = clientStore.findSdkClient(appId, clientStore.parseSdkClients(new String(BaiduAppSSOJni.decryptAES(decoded, decoded.length, 0))));
                    }
                } catch (Exception | UnsatisfiedLinkError e) {
                }
            }
            // A match lacking a package name is reported as unknown, the same as no match.
            if (findSdkClient == null || findSdkClient.packageName == null) {
                return new ClientTypeInfo(ClientType.UNKNOWN_CLIENT);
            }
            ClientTypeInfo clientTypeInfo = new ClientTypeInfo(ClientType.SDK_CLIENT);
            clientTypeInfo.sdkClient = findSdkClient;
            return clientTypeInfo;
        }
        ClientTypeInfo clientTypeInfo2 = new ClientTypeInfo(ClientType.PUSH_CLIENT);
        clientTypeInfo2.pushClient = pushClient;
        return clientTypeInfo2;
    }

    /**
     * The record fields are assigned by resolve after construction.
     */
    public ClientTypeInfo(ClientType clientType) {
        this.type = clientType;
    }
}
