// Stand-in for Zendesk's messaging Engine (the Zendesk SDK is not served by the registries here): a conversation back end.
package zendesk.messaging;

public interface Engine {
}
