// Stand-in for the Facebook login manager: signs in no one unless a test sets the account (its
// Graph "me" profile) with setSignedInUser.
package com.facebook.login;

import org.json.JSONObject;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private JSONObject signedInUser;

    public static LoginManager getInstance() {
        return instance;
    }

    public void setSignedInUser(JSONObject me) {
        signedInUser = me;
    }

    public JSONObject getSignedInUser() {
        return signedInUser;
    }

    public void logOut() {
        signedInUser = null;
    }
}
