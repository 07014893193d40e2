package app.feed;

import android.app.Activity;

/**
 * The signed-in user's session, told which screen is in front (attach/detach, register/unregister)
 * so that a sign-in result can reach it.
 */
public class UserSession {
    private Activity activity;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void detach() {
        activity = null;
    }

    public void register(Activity activity) {
        this.activity = activity;
    }

    public void unregister() {
        activity = null;
    }

    public void refresh() {
    }

    public Activity getActivity() {
        return activity;
    }
}
