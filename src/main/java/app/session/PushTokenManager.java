package app.session;

import app.util.AppHelpers;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.network.ApiCall;
import app.network.ApiRequest;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obvetec.service.BaiduPushReceiver;
import com.obvetec.services.ApplicationLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives a device without a signed-in user an anonymous identity on the members service, keyed by
 * its push token. The identity is kept in PFPref as anonymousID and anonymousToken.
 */
public class PushTokenManager {
    public static PushTokenManager instance;
    public final Context context;

    public PushTokenManager(Context context) {
        this.context = context;
    }

    public static PushTokenManager getInstance(Context context) {
        if (instance == null)
            instance = new PushTokenManager(context.getApplicationContext());
        return instance;
    }

    /**
     * Reads this device's push token (FCM, or the Baidu binding when the region is restricted)
     * and registers an anonymous user with it. A Baidu binding that has not arrived yet registers
     * later, through SocialLoginManager.registerDeviceToken.
     */
    public void registerToken() {
        if (!ApplicationLoader.instance.isRegionRestricted()) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful())
                        addAnonymousUser(task.getResult());
                }
            });
        } else if (BaiduPushReceiver.channelId != null) {
            addAnonymousUser(BaiduPushReceiver.channelId + "|" + BaiduPushReceiver.userId);
        }
    }

    public void addAnonymousUser(String token) {
        ApiRequest request = new ApiRequest();
        request.method = "POST";
        request.url = ApplicationLoader.membersApiUrl + "addAnonymousUser";
        request.params.put("deviceToken", token);
        request.params.put("platform", ApplicationLoader.instance.isRegionRestricted() ? "BAIDU" : "GCM");
        new ApiCall(context, request, new ApiCall.ResultCallback() {
            @Override
            public void onResult(int result, String body) {
                if (result != 200 || !AppHelpers.serviceStatus(body).equals("0"))
                    return;
                try {
                    JSONObject json = new JSONObject(body);
                    SharedPreferences.Editor editor = context.getSharedPreferences("PFPref", Context.MODE_PRIVATE).edit();
                    editor.putString("anonymousID", json.getString("id"));
                    editor.putString("anonymousToken", json.getString("token"));
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }
}
