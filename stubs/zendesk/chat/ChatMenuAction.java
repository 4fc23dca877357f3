// Stand-in for Zendesk chat's ChatMenuAction (the Zendesk SDK is not served by the registries here).
package zendesk.chat;

public enum ChatMenuAction {
    END_CHAT
}
