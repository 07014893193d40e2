// Stand-in for the Facebook login button: a tap signs in the account a test set on LoginManager,
// and reports a cancelled login when there is none.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends AppCompatButton {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Facebook");
        setOnClickListener(v -> {
            if (callback == null) {
                return;
            }
            if (LoginManager.getInstance().getSignedInUser() == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(
                        new AccessToken(LoginManager.getInstance().getSignedInUser().optString("id"))));
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
