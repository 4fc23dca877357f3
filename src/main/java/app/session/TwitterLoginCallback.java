package app.session;

import c.k.e.a.b.v;
import c.k.e.a.b.w;
import c.k.e.a.b.x;
import c.k.e.a.b.z;

import app.review.ui.ProfileFragment;

import com.obvetec.R;

/**
 * Receives the result of a Twitter login and reports it through the owner's listener.
 */
public class TwitterLoginCallback extends c.k.e.a.b.c_2<z> {
    private final SocialLoginManager owner;

    public TwitterLoginCallback(SocialLoginManager owner) {
        super();
        this.owner = owner;
    }

    /**
     * Reports a login failure, then dismisses the owner's progress dialog if it is showing.
     */
    @Override
    public void c(x result) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(result);
        String s = logBuilder.toString();
        if (owner.listener != null) {
            String msg = owner.context.getString(R.string.msgSocialLoginFailed);
            owner.listener.onLoginFailed(msg, "twitter");
        }
        if (owner.progressDialog != null && owner.progressDialog.isShowing())
            owner.progressDialog.dismiss();
    }

    /**
     * Copies the result's name, id and token into ProfileFragment.currentUser, which must not be
     * null.
     */
    @Override
    public void d(c.k.e.a.b.o<z> userResult) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("twitter response: ").append(userResult.b);
        z usr = userResult.a;
        logBuilder.append(" id: ").append(usr.b);
        logBuilder.append(" userid: ").append(usr.b);
        logBuilder.append(" username: ").append(usr.c);
        logBuilder.append(" token: ").append(((v) usr.a).m);
        logBuilder.append("secret: ").append(((v) usr.a).n);
        String s = logBuilder.toString();
        ProfileFragment.currentUser.setSocialProvider("twitter");
        ProfileFragment.currentUser.setFirstName(usr.c);
        // Only the name, id and token are read from the result. Last name and email get fixed
        // placeholder values.
        ProfileFragment.currentUser.setLastName("last");
        // The username copies the first name just set.
        ProfileFragment.currentUser.setUsername(ProfileFragment.currentUser.getFirstName());
        ProfileFragment.currentUser.setSocialUserId(String.valueOf(usr.b));
        ProfileFragment.currentUser.setSocialToken(((v) usr.a).m);
        ProfileFragment.currentUser.setEmail("nomail@twitter.com");

        // Throws IllegalStateException when c.k.e.a.a_2.o() returns null. The same check repeats
        // before the second lookup.
        if (c.k.e.a.a_2.o() == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
        w kit = c.k.e.a.a_2.o().r;
        w.o();
        ((c.k.e.a.b.f_2) kit.r).a();
        if (c.k.e.a.a_2.o() == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
        w kitRef = c.k.e.a.a_2.o().r;
        w.o();
        w.o();
        c.k.e.a.b.q<z> sessionManager = kitRef.r;
        if (sessionManager != null) {
            ((c.k.e.a.b.f_2) sessionManager).a();
        }
    }
}
