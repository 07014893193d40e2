/*
 * Runs a social sign-in screen that logs the user in through Facebook or Google and then registers
 * that identity with the app's backend. onCreate takes the backend credentials from the launching
 * intent's extras. The Facebook login button and the Google sign-in button both return through
 * onActivityResult. A Facebook success triggers a Graph request for profile fields and a Google
 * success yields an account; both end in saveUser, which builds an ActionRequest and hands it to
 * CommunityUpdater. The updater answers through onActionResult, which stores the user in AppPrefs,
 * sets result code 1 and closes the screen.
 */
package com.zenrelix.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import app.feed.ActionRequest;
import app.feed.AppPrefs;
import app.period.ui.ErrorReporter;
import app.feed.GcmUpdateFlag;

import app.news.LayoutIds;
import app.news.ResourceIds;
import app.news.StringIds;

public class LoginActivity extends FragmentActivity implements CommunityUpdater.ActionListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created in onCreate, and it must see activity results for the Facebook login button's
     * callback to fire. It stays null if onCreate returned early for lack of extras.
     */
    CallbackManager callbackManager;
    private GoogleSignInClient googleSignInClient;
    private boolean loginInProgress;

    /**
     * Backend credentials copied into every ActionRequest; they are set only when the launching
     * intent carries extras.
     */
    String apiKey;
    String apiSecret;
    int applicationId;

    public static int signInRequestCode = 776;

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == ResourceIds.googleSignInButton) {
                setLoginInProgress(LoginActivity.this, true);
                launchSignIn(LoginActivity.this);
            }
        }
    };


    /**
     * Handles the Facebook login button outcome. On success it asks the Graph API for the
     * signed-in user's profile and passes the JSON to saveUser only if that request reports no
     * error. On cancel or error it only shows a failure toast. Every path marks the current app
     * user active.
     */
    public class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult loginResult) {

            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {

                            if (response.getError() == null) {
                                handleUserData(LoginActivity.this, object, null);
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,gender, birthday");
            request.setParameters(parameters);
            request.executeAsync();

            if (AppPrefs.getInstance().getCurrentUser() != null) {
                AppPrefs.getInstance().getCurrentUser().markActive();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, StringIds.loginFailed, Toast.LENGTH_SHORT).show();
            if (AppPrefs.getInstance().getCurrentUser() != null) {
                AppPrefs.getInstance().getCurrentUser().markActive();
            }
        }

        @Override
        public void onError(FacebookException exception) {
            Toast.makeText(LoginActivity.this, StringIds.loginFailed, Toast.LENGTH_SHORT).show();
            if (AppPrefs.getInstance().getCurrentUser() != null) {
                AppPrefs.getInstance().getCurrentUser().markActive();
            }
        }
    }

    /**
     * Turns a Facebook profile (jsonObject) or a Google account into an ActionRequest and sends
     * it. The JSON is checked first, so it wins when both are given; when both are null the
     * request goes out with only the credentials set. Any exception while filling fields is logged
     * and reported, yet the partly filled request is still sent.
     */
    private void saveUser(JSONObject jsonObject, GoogleSignInAccount account) {
        String socialId = "";
        String userDisplayName = "";
        String email = "";
        String photo = "";
        String gender = "";
        String birthday = "";

        ActionRequest action = new ActionRequest();

        action.apiKey = apiKey;
        action.apiSecret = apiSecret;
        action.appId = applicationId;

        try {
            if (jsonObject != null) {
                socialId = getStringField(jsonObject, "id");
                userDisplayName = getStringField(jsonObject, "name");
                email = getStringField(jsonObject, "email");
                gender = getStringField(jsonObject, "gender");
                birthday = getStringField(jsonObject, "birthday");
                if (birthday.length() == 0) {
                    // Fall back to a default birthday when none is shared
                    birthday = "01011970";
                }

                // The picture URL is built from the Graph id alone, so it is set even when the
                // other fields came back empty.
                String userImageUrl = "https://graph.facebook.com/" + socialId + "/picture?type=square";
                photo = userImageUrl;

                action.action = ActionRequest.FACEBOOK_LOGIN;
                action.displayName = userDisplayName;
                action.email = email;
                action.gender = gender;
                action.birthday = birthday;
                action.socialId = socialId;
                action.photoUrl = photo;
            } else if (account != null) {
                // Google user
                userDisplayName = account.getDisplayName();
                // The Google account supplies no gender or birthday here, so fixed values are
                // sent.
                gender = "F";
                birthday = "1/1/1970";
                Uri userPhotoUri = account.getPhotoUrl();
                if (userPhotoUri != null) {
                    photo = userPhotoUri.toString();
                } else {
                    photo = "https://assets.example/fbavatar.png";
                }
                email = account.getEmail();

                action.action = ActionRequest.GOOGLE_LOGIN;

                action.displayName = userDisplayName;
                action.email = email;
                action.gender = gender;
                action.birthday = birthday;
                action.photoUrl = photo;

                // Derive a display name from the e-mail address when none is usable
                if (action.displayName == null || action.displayName.length() < 2 || action.displayName.equalsIgnoreCase("null")) {
                    if (email != null) {
                        int index = email.indexOf('@');
                        if (index < 2) {
                            action.displayName = email;
                        } else {
                            action.displayName = email.substring(0, index );
                        }
                    }
                }
            }

            // These are saved before the backend responds; on success onActionResult overwrites
            // the name with the one the backend returns.
            AppPrefs.getInstance().setUserName(action.displayName);
            AppPrefs.getInstance().setUserPhoto(action.photoUrl);
        } catch (Exception e) {
            Log.e("LoginActivity", "addUser", e);
            ErrorReporter.report(e);
        }
        // This activity is passed as the listener, so the outcome arrives in onActionResult.
        CommunityUpdater up = new CommunityUpdater(LoginActivity.this,
                LoginActivity.this, null);
        up.runAction(action);

    }

    /**
     * Never returns null. A missing key throws inside the try and yields an empty string, and the
     * text "null" is also turned into an empty string.
     */
    private String getStringField(JSONObject jsonObject, String key) {

        String data = "";
        try {
            data = jsonObject.getString(key);
            if(data.contentEquals("null"))
            {
                data = "";
            }
        } catch (Exception e) {
            Log.e("LoginActivity", " getStrData, param:" + key);
            data = "";
        }

        return data;
    }

    /**
     * Static bridge to saveUser, used from the Graph request callback; launchSignIn and
     * setLoginInProgress below play the same role for the click listener.
     */
    static void handleUserData(LoginActivity loginActivity, JSONObject object, GoogleSignInAccount account) {
        loginActivity.saveUser(object, account);
    }


    /**
     * Marks the current user active, then unwraps the Google task. getResult throws ApiException
     * when sign-in failed. In that case the in-progress flag is cleared and the error is logged
     * and reported, and saveUser is not called.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {

        if (AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().markActive();
        }

        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            handleUserData(LoginActivity.this, null, account);
        } catch (ApiException e) {
            loginInProgress = false;
            Log.e("LoginActivity", "signInResult:failed code=" + e.getStatusCode(), e);

            ErrorReporter.report(e);
        }
    }


    private void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Request code 0 is the value onActivityResult tests for to recognise the Google result.
        startActivityForResult(signInIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Exceptions from the superclass are swallowed so the Google and Facebook handlers below
        // still run.
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
        }

        // Result of the Google sign-in intent
        if (requestCode == 0) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            } catch (Exception e) {
                Log.e("LoginActivity", "google", e);
            }
        }
        try {
            // Runs for every request code, and the Facebook callback manager decides which results
            // are its own. If callbackManager was never created, the exception is caught and
            // logged here.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Log.e("LoginActivity", "FB", e);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("LoginActivity", "GOOGLE-onConnectionFailed:" + connectionResult.toString());
    }

    static void launchSignIn(LoginActivity loginActivity) {
        loginActivity.startGoogleSignIn();
    }

    static void setLoginInProgress(LoginActivity loginActivity, boolean b) {
        loginActivity.loginInProgress = b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(LayoutIds.loginActivity);

        Bundle extras = getIntent().getExtras();
        // Without extras the layout is still shown, but no credentials are read and no buttons are
        // wired.
        if(extras == null)
        {
            return;
        }
        apiKey = extras.getString("apikey");
        apiSecret = extras.getString("apisecret");
        applicationId = extras.getInt("applicationid", 0);

        // Google sign-in that also requests the user's email address
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso);


        callbackManager = CallbackManager.Factory.create();
        // The Facebook button is optional in the layout, while the Google button below is used
        // without a null check.
        LoginButton loginButton = findViewById(ResourceIds.facebookLoginButton);
        if (loginButton != null) {
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setReadPermissions(Arrays.asList("public_profile, email"));

            // Callback registration
            loginButton.registerCallback(callbackManager, new FacebookLoginCallback());
        }


        findViewById(ResourceIds.googleSignInButton).setOnClickListener(loginClickListener);


        CardView headerCard = findViewById(ResourceIds.headerCard);
        if (headerCard != null) {
            headerCard.setCardBackgroundColor(AppPrefs.getInstance().getCardColor());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().markActive();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().showLockIfNeeded(this);
        }


    }

    @Override
    public void onActionResult(int result, boolean actionResult, int userId, String userName, ArrayList<ItemData> list) {


        // Only the two social login actions sent by saveUser matter here; anything else returns
        // without touching preferences.
        if(result != ActionRequest.FACEBOOK_LOGIN && result != ActionRequest.GOOGLE_LOGIN)
        {
            return;
        }

        Log.d("LoginActivity", "onSocialAsyncRequestComplete, result: " + actionResult);
        if (actionResult == true) {

            AppPrefs.getInstance().setUserId(userId);
            AppPrefs.getInstance().setUserName(userName);
            // The logon method records which provider was used, so logOut2 knows whether to end a
            // Facebook session: Facebook maps to firstTab and Google to secondTab.
            if(result == ActionRequest.FACEBOOK_LOGIN) {
                AppPrefs.getInstance().setLogonMethod(AppPrefs.firstTab);
            } else {
                AppPrefs.getInstance().setLogonMethod(AppPrefs.secondTab);
            }
            // Result code 1 is set only on a successful login, just before the screen closes.
            setResult(1);
            finish();

        }
        else {
            // A failed Google login ends silently. A failed Facebook login shows a toast and also
            // logs out of Facebook.
            if(result == ActionRequest.FACEBOOK_LOGIN)
            {
                Toast.makeText(LoginActivity.this, StringIds.loginFailed, Toast.LENGTH_SHORT).show();
                LoginManager.getInstance().logOut();
            }
        }
    }

    /**
     * Clears the stored user id, name and photo and the update flag. Only when the stored logon
     * method is Facebook (firstTab) does it initialise the Facebook SDK with the given context and
     * log out. Because it is static, it can run without this activity having been created.
     */
    public static void logOut2(Context context) {
        AppPrefs.getInstance().setUserId(0);
        AppPrefs.getInstance().setUserName("");
        AppPrefs.getInstance().setUserPhoto("");

        if(AppPrefs.getInstance().getLogonMethod() == AppPrefs.firstTab) {
            FacebookSdk.sdkInitialize(context);
            LoginManager.getInstance().logOut();
        }
        GcmUpdateFlag.storeUpdatedFlag(context, false);

    }

}
