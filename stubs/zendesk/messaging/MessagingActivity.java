// Stand-in for Zendesk's MessagingActivity (the Zendesk SDK is not served by the registries here): a plain screen that says live
// chat is not available in this build, naming the visitor the chat knows.
package zendesk.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import zendesk.chat.Chat;
import zendesk.chat.VisitorInfo;
import zendesk.configurations.Configuration;

public class MessagingActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        VisitorInfo visitor = Chat.INSTANCE.providers() == null ? null : Chat.INSTANCE.providers().profileProvider().getVisitorInfo();
        message.setText(visitor == null ? "Live chat is not available."
                : "Live chat is not available.\n" + visitor.getName() + " <" + visitor.getEmail() + ">");
        setContentView(message);
    }

    public static class Builder {
        private Engine[] engines = new Engine[0];

        public Builder withEngines(Engine... engines) {
            this.engines = engines;
            return this;
        }

        public void show(Context context, Configuration... configurations) {
            Intent intent = new Intent(context, MessagingActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
