/*
 * Outcomes of an account or post deletion request, each pairing a numeric code with a readable
 * message; the three success kinds differ by what was deleted.
 */
package com.zenrelix.community;

public enum DeleteAccountResult {
    SUCCESS_ACCOUNT(1, "account deletion success"),
    SUCCESS_POSTS(2, "posts deletion success"),
    SUCCESS_ACCOUNT_AND_POSTS(3, "account and posts deletion success"),
    AUTH_FAILED(4, "authentication failed"),
    NETWORK_ERROR(100, "network error");

    private final int code;
    private final String message;

    private DeleteAccountResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
