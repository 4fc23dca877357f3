// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): a reported app status change ("05").
package app.push.core;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStatusAction {
    private final JSONObject base;
    public String packageName;
    public String versionName;
    public int versionCode;
    public int status;

    public AppStatusAction(JSONObject base) {
        this.base = base;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject(base.toString());
        json.put("app_package_name", packageName);
        json.put("app_vername", versionName);
        json.put("app_vercode", versionCode);
        json.put("status", status);
        return json;
    }
}
