// Stand-in for a Facebook Graph API request. There is no Graph API here: a "me" request answers
// with the profile of the account the sign-in stand-in was given (LoginManager.setSignedInUser),
// and with an error when none was.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = LoginManager.getInstance().getSignedInUser();
        final GraphResponse response = me != null ? new GraphResponse(me, null)
                : new GraphResponse(null, new FacebookException("no Facebook account"));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response.getJSONObject(), response));
    }
}
