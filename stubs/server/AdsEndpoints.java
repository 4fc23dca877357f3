package server;

/**
 * Banner ads, packages and the other pages the app shows.
 */
public class AdsEndpoints {

    void register(BackendServer server) {
    }
}
