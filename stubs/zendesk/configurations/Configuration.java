// Stand-in for Zendesk's Configuration (the Zendesk SDK is not served by the registries here): settings handed to MessagingActivity.
package zendesk.configurations;

public interface Configuration {
}
