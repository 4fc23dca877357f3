package server;

/**
 * The settings catalogue and each user's notification settings.
 */
public class SettingsEndpoints {

    void register(BackendServer server) {
    }
}
