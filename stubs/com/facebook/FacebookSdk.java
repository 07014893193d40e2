// Stand-in for the Facebook SDK's entry point: no Facebook service can be reached here, so
// initialising keeps the context and contacts nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
