/*
 * Token-refresh callback for ApiCall that reports through a one-element array shared with
 * RequestTask. RequestTask reads result[0] after refreshToken returns.
 */
package app.network;

import app.review.ui.ProfileFragment;
import app.session.AuthManager;
import common.text.StringUtils;

public class RefreshCallback implements AuthManager.TokenCallback {
    public final ApiCall task;
    public final int[] result;

    public RefreshCallback(ApiCall apiCall, int[] refreshTokenResultCode) {
        this.task = apiCall;
        this.result = refreshTokenResultCode;
    }

    @Override
    public void onFailure() {
        // onPostExecute maps -401 to result -4 with "Refresh Token Expired".
        this.result[0] = -401;
    }

    @Override
    public void onSuccess() {
        ApiRequest request = task.request;
        StringBuilder builder = StringUtils.newStringBuilder("Bearer ");
        request.headers.put("Authorization", StringUtils.buildBearer(ProfileFragment.currentUser, builder));
        // Retries with the new header; the retry's status code or negative error code becomes the
        // task result.
        result[0] = task.performRequest();
    }
}
