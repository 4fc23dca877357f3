// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): a reported connection event ("03").
package app.push.core;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionEvent {
    private final JSONObject base;
    public int stableHeartInterval;
    public String errorMsg;
    public String msgId;
    public String openByPackageName;

    public ActionEvent(JSONObject base) {
        this.base = base;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject(base.toString());
        json.put("stable_heart_interval", stableHeartInterval);
        json.putOpt("err_msg", errorMsg);
        json.putOpt("msg_id", msgId);
        json.putOpt("open_by_package_name", openByPackageName);
        return json;
    }
}
