// Stand-in for a Facebook access token; the sign-in stand-in hands one out only for the account a
// test sets.
package com.facebook;

public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
