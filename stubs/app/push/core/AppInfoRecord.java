// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): one app that uses the push channel.
package app.push.core;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoRecord {
    public String appId;
    public int appType;
    public String packageName;
    public String appName;
    public String cFrom;
    public int versionCode;
    public String versionName;
    public int integratedPushVersion;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("app_appid", appId);
        json.put("app_type", appType);
        json.put("app_package_name", packageName);
        json.put("app_name", appName);
        json.put("app_cfrom", cFrom);
        json.put("app_vercode", versionCode);
        json.put("app_vername", versionName);
        json.put("app_push_version", integratedPushVersion);
        return json;
    }
}
