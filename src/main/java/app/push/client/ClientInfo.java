/*
 * Plain data record shared by push and SDK client entries, holding keys, a package name and two
 * version numbers, all public and mutable.
 */
package app.push.client;

public class ClientInfo {
    public String apiKey;
    public String appId;
    public String packageName;
    public int pushSdkVersion;
    public int versionCode;

    public ClientInfo(String apiKey, String packageName) {
        this.apiKey = apiKey;
        this.appId = "";
        this.packageName = packageName;
    }

    public ClientInfo() {
    }
}
