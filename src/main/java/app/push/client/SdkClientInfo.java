/*
 * SDK client record built from an API key and a package name; its appId starts empty, and toString
 * reports versionCode as the SDK version.
 */
package app.push.client;

public class SdkClientInfo extends ClientInfo {
    public SdkClientInfo(String apiKey, String packageName) {
        super(apiKey, packageName);
    }

    @Override
    public String toString() {
        return "SDKClient [mAppId=" + this.appId + ", mApiKey=" + this.apiKey + ", mPkgName=" + this.packageName + ", mSDKVersion=" + this.versionCode + "]";
    }
}
