package server;

/**
 * The live signal socket (wss) and push messages.
 */
public class SocketEndpoint {

    void register(BackendServer server) {
    }
}
