/*
 * Receives callbacks from the Baidu push SDK, which ApplicationLoader starts only when the device
 * is region restricted. A successful bind stores the SDK's user and channel ids in static fields
 * and registers them with the server as one device token. Each pass-through message is turned into
 * a string map and handed to SignalNotifier's handlePush, the same handler the Firebase service
 * and the socket service use.
 */
package com.obvetec.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.session.SignalNotifier;
import app.session.SocialLoginManager;
import app.util.AppHelpers;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.obvetec.services.ApplicationLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushReceiver extends PushMessageReceiver {
    /**
     * Static, so the ids from the last successful bind can be read anywhere in the process; they
     * stay null until a bind with error code 0 arrives.
     */
    public static String userId;
    public static String channelId;
    /**
     * Holds only the map from the latest onMessage call; each call overwrites it, and a message
     * that fails to parse leaves the previous map in place.
     */
    public Map<String, String> customContent;
    public static final String TAG = BaiduPushReceiver.class.getSimpleName();

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        // A nonzero error code means the bind failed, so nothing is stored or registered.
        if (errorCode == 0) {
            // 绑定成功
            BaiduPushReceiver.userId = userId;
            BaiduPushReceiver.channelId = channelId;
            SharedPreferences pref = ApplicationLoader.instance.getSharedPreferences("PFPref", Context.MODE_PRIVATE);
            // The token sent is the channel id and the user id joined by a pipe, so channel "c1"
            // and user "u1" register as "c1|u1".
            new SocialLoginManager(context)
                    .registerDeviceToken(channelId + "|" + userId);
        }
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode + " successTags=" + successTags
                + " failTags=" + failTags + " requestId=" + requestId;
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        SignalNotifier notificationHelper = SignalNotifier.getInstance(ApplicationLoader.instance);
        try {
            JSONObject jobj = new JSONObject(message);
            // getJSONObject throws when custom_content is missing or is not a JSON object, which
            // lands in the catch below.
            String custom = jobj.getJSONObject("custom_content").toString();
            customContent = AppHelpers.parseStringMap(custom);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here means a message without a readable custom_content never reaches
            // handlePush.
            return;
        }
        notificationHelper.handlePush(customContent, context);
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        if (!TextUtils.isEmpty(customContentString)) {
            String mykey = null;
            try {
                JSONObject customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    mykey = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        if (!TextUtils.isEmpty(customContentString)) {
            String mykey = null;
            try {
                JSONObject customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    mykey = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode + " successTags=" + sucessTags
                + " failTags=" + failTags + " requestId=" + requestId;
    }
}
