// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): one row of push statistics.
package app.push.core;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBehaviorRecord {
    public String actionName;
    public long timeStamp;
    public String networkStatus;
    public String appId;
    public String channel;
    public int errorCode;
    public String errorMsg;
    public String msgId;
    public int msgLen;
    public int msgType;
    public String openByPackageName;
    public String requestId;
    public int stableHeartInterval;
    public String packageName;
    public int versionCode;
    public String versionName;
    public int status;

    /** The fields every reported action carries. */
    public JSONObject baseInfo() {
        JSONObject base = new JSONObject();
        try {
            base.put("action_name", actionName);
            base.put("timestamp", timeStamp);
            base.put("network_status", networkStatus);
            base.put("err_code", errorCode);
        } catch (JSONException e) {
        }
        return base;
    }
}
