// Stand-in for a Baidu push SDK internal (the SDK is not served by the registries here): a reported message action ("01").
package app.push.core;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAction {
    private final JSONObject base;
    public int msgType;
    public String msgId;
    public int msgLen;
    public String openByPackageName;

    public MessageAction(JSONObject base) {
        this.base = base;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject(base.toString());
        json.put("msg_type", msgType);
        json.put("msg_id", msgId);
        json.put("msg_len", msgLen);
        json.putOpt("open_by_package_name", openByPackageName);
        return json;
    }
}
