/*
 * Issues a GET to the URL held in the locationCheck string resource and passes the response to a
 * LocationCheckCallback, which receives both this checker and the caller's callback.
 */
package app.session;

import android.content.Context;

import app.network.ApiCall;
import app.network.ApiRequest;

import com.obvetec.R;

public class LocationChecker {

    Context context;

    public LocationChecker(Context context) {
        this.context = context;
    }

    public void checkLocation(final LocationCallback callback) {
        ApiRequest request = new ApiRequest();
        request.method = "GET";
        request.url = context.getString(R.string.locationCheck);
        ApiCall call = new ApiCall(context, request, new LocationCheckCallback(this, callback));
        call.execute();
    }



    public interface LocationCallback {
        void onLocationChecked();
    }
}
