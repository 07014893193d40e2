// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, not served by Maven
// Central): with no push service here no token is ever issued.
package com.google.firebase.iid;

/** The app's push token; none is issued here, so getToken returns null. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
