/*
 * Plain package-visible holder for a user id, key and secret, application id and post id.
 */
package com.zenrelix.community;

public class DeletePostParams {
    int userId;
    String apiKey;
    String apiSecret;
    int applicationId;
    int postId;
}
