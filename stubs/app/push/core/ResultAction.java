// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): a reported request result ("02").
package app.push.core;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultAction {
    private final JSONObject base;
    public String errorMsg;
    public String requestId;
    public String channel;

    public ResultAction(JSONObject base) {
        this.base = base;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject(base.toString());
        json.putOpt("err_msg", errorMsg);
        json.putOpt("request_id", requestId);
        json.putOpt("channel", channel);
        return json;
    }
}
