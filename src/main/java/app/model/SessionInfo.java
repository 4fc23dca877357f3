/*
 * Session state made of a login flag and a token; the constructor ignores its Gender argument.
 */
package app.model;

import app.model2.Gender;

public class SessionInfo {
    public boolean loggedIn;
    public String token;

    public SessionInfo() {
    }

    public SessionInfo(boolean b, Gender genderCode, String userToken) {
        this.loggedIn = b;
        this.token = userToken;
    }
}
