/*
 * Carries what PollSender needs to create a poll: credentials, title, group, creator id and a raw
 * list of PollOptionHolder options.
 */
package com.zenrelix.community;

import java.util.ArrayList;

public class PollRequest {
    // Authentication
    int applicationId;
    String apiKey;
    String apiSecret;
    // Poll data
    String title;
    ArrayList options;
    int groupId;

    // Creator
    int userId;
}
