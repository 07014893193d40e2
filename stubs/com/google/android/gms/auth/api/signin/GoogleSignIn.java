// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth, not served by Maven
// Central): signs in no one unless a test sets the account it hands back.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Entry point of Google sign-in: makes clients and reads a sign-in result. */
public final class GoogleSignIn {
    /** The account a finished sign-in hands back; null (no one signed in) unless a test sets it. */
    private static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account set for the run, else a failed task with SIGN_IN_REQUIRED. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = signedInAccount;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(account);
    }

    /** For tests: the account the next sign-in result hands back (null: no one). */
    public static void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
    }
}
