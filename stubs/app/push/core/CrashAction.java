// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): a reported push crash ("04").
package app.push.core;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashAction {
    private final JSONObject base;
    public String errorMsg;

    public CrashAction(JSONObject base) {
        this.base = base;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject(base.toString());
        json.putOpt("err_msg", errorMsg);
        return json;
    }
}
