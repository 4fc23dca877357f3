// Stand-in for Zendesk chat's ChatConfiguration (the Zendesk SDK is not served by the registries here): the chat screen's options.
package zendesk.chat;

import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;

/**
 * Holds the chat screen's flags, each true by default, and its menu actions, but the stub's
 * MessagingActivity ignores every configuration passed to show, whereas in the Zendesk SDK these
 * settings shape the chat screen.
 */
public class ChatConfiguration implements Configuration {
    final boolean agentAvailabilityEnabled;
    final boolean transcriptEnabled;
    final boolean preChatFormEnabled;
    final List<ChatMenuAction> chatMenuActions;

    private ChatConfiguration(Builder builder) {
        agentAvailabilityEnabled = builder.agentAvailabilityEnabled;
        transcriptEnabled = builder.transcriptEnabled;
        preChatFormEnabled = builder.preChatFormEnabled;
        chatMenuActions = builder.chatMenuActions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean agentAvailabilityEnabled = true;
        private boolean transcriptEnabled = true;
        private boolean preChatFormEnabled = true;
        private List<ChatMenuAction> chatMenuActions = Arrays.asList(ChatMenuAction.values());

        public Builder withAgentAvailabilityEnabled(boolean enabled) {
            agentAvailabilityEnabled = enabled;
            return this;
        }

        public Builder withTranscriptEnabled(boolean enabled) {
            transcriptEnabled = enabled;
            return this;
        }

        public Builder withPreChatFormEnabled(boolean enabled) {
            preChatFormEnabled = enabled;
            return this;
        }

        public Builder withChatMenuActions(ChatMenuAction... actions) {
            chatMenuActions = Arrays.asList(actions);
            return this;
        }

        public ChatConfiguration build() {
            return new ChatConfiguration(this);
        }
    }
}
