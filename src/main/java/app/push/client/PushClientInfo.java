/*
 * Push client record adding a user id and an active flag, which default to empty and false;
 * toString leaves out the API key.
 */
package app.push.client;

public class PushClientInfo extends ClientInfo {
    public String userId = "";
    public boolean active = false;

    @Override
    public String toString() {
        return "mPackageName: " + this.packageName + ", mAppId: " + this.appId + ", mUserId: " + this.userId + ", mPushSDKVersion: " + this.pushSdkVersion;
    }
}
