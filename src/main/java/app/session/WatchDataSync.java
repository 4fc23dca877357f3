/*
 * Pushes the phone's session tokens, language and API endpoints to a paired wearable through the
 * Wearable data layer, under the path '/userData'. syncUserData builds a string map, copies it
 * into the request's DataMap in sorted key order, marks the request urgent and only logs the
 * outcome.
 */
package app.session;

import android.content.Context;

import app.review.ui.ProfileFragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.obvetec.services.ApplicationLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executor;

public class WatchDataSync {
   /**
    * Bound to the Context given to the constructor; every syncUserData call reuses it.
    */
   public DataClient client ;
    public WatchDataSync(Context context){
        client = Wearable.getDataClient(context);
    }
    public void syncUserData(){
        PutDataMapRequest request = PutDataMapRequest.create("/userData");
        HashMap<String, Object> data = new HashMap<>();
        // Guests and signed-out users get null for both token fields, so the item still carries
        // both keys.
        data.put("token",ProfileFragment.currentUser != null && !ProfileFragment.currentUser.isGuest() ?ProfileFragment.currentUser.getToken() :null);
        data.put("refreshToken",ProfileFragment.currentUser != null && !ProfileFragment.currentUser.isGuest() ?ProfileFragment.currentUser.getRefreshToken() :null);
        data.put("lang", ApplicationLoader.language);
        data.put("signalApi", ApplicationLoader.signalApiUrl);
        data.put("ecApi", ApplicationLoader.economicCalendarUrl);
        data.put("ccApi", ApplicationLoader.currencyApiUrl);
        data.put("tokenApi", ApplicationLoader.oauthApiUrl);

        // build the data map entries in key order
        DataMap dataMap = request.getDataMap();
        Set<String> keySet = data.keySet();
        // Sorting fixes the order regardless of HashMap order: ccApi, ecApi, lang, refreshToken,
        // signalApi, token, tokenApi.
        TreeSet<String> treeSet = new TreeSet<>(keySet);
        Iterator<String> it = treeSet.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            Object obj2 = data.get(str);
            // Every value is cast to String, so each entry, null included, is stored with
            // putString.
            dataMap.putString(str, (String) obj2);
        }
        PutDataRequest putRequest = request.asPutDataRequest();
        // Urgent requests are sent to connected nodes right away instead of waiting for the
        // system's batched sync.
        putRequest.setUrgent();

        Task<DataItem> task = client.putDataItem(putRequest);
        // Both listeners run on the main thread and only print; a failure is not retried or
        // reported to callers.
        Executor executor2 = TaskExecutors.MAIN_THREAD;
        task.addOnSuccessListener(executor2, new OnSuccessListener<DataItem>() {
            @Override
            public final void onSuccess(DataItem result) {
                System.out.println("watch sync success");
            }
        });
        task.addOnFailureListener(executor2, new OnFailureListener() {
            @Override
            public final void onFailure(Exception exc) {
                System.out.println("watch sync failed");
            }
        });
    }

}
