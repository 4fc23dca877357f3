/*
 * The four kinds of client that ClientTypeInfo.resolve can report.
 */
package app.push.client;

public enum ClientType {
    PUSH_CLIENT,
    SDK_CLIENT,
    WEBAPP_CLIENT,
    UNKNOWN_CLIENT;

    private ClientType() {
    }
}
