package server;

/**
 * The signal service: the signal feeds, a signal's detail, watches.
 */
public class SignalEndpoints {

    void register(BackendServer server) {
    }
}
