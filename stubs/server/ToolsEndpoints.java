package server;

/**
 * The trading calculators, market sessions, correlations and news.
 */
public class ToolsEndpoints {

    void register(BackendServer server) {
    }
}
