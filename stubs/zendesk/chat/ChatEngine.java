// Stand-in for Zendesk chat's ChatEngine (the Zendesk SDK is not served by the registries here).
package zendesk.chat;

import zendesk.messaging.Engine;

public class ChatEngine implements Engine {

    private ChatEngine() {
    }

    public static Engine engine() {
        return new ChatEngine();
    }
}
