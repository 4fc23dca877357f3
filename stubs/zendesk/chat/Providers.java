// Stand-in for Zendesk chat's Providers (the Zendesk SDK is not served by the registries here).
package zendesk.chat;

public class Providers {
    private final ProfileProvider profileProvider = new ProfileProvider();

    public ProfileProvider profileProvider() {
        return profileProvider;
    }
}
