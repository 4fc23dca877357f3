package server;

/**
 * The training lessons and their videos.
 */
public class EducationEndpoints {

    void register(BackendServer server) {
    }
}
