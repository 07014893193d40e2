// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth, not served by Maven
// Central): signs in no one unless a test sets the account it hands back.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

/** Makes the intent that starts Google sign-in for the app. */
public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .setPackage(activity.getPackageName())
                .putExtra("config", options);
    }
}
