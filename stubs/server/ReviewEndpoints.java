package server;

/**
 * Broker reviews, brokers, broker accounts and withdrawals.
 */
public class ReviewEndpoints {

    void register(BackendServer server) {
    }
}
