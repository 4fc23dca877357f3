package server;

/**
 * The economic calendar and the currency converter.
 */
public class CalendarEndpoints {

    void register(BackendServer server) {
    }
}
