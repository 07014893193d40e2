/*
 * Holds one post submission: user and API credentials, application, title, body, group, parent
 * post, links and images.
 */
package com.zenrelix.community;

import java.util.ArrayList;

public class PostRequest {
    int userId;
    String apiKey;
    String apiSecret;
    int applicationId;
    String title;
    String body;
    int groupId;
    int parentPostId;
    ArrayList<LinkItem> links;
    ArrayList<ImageAttachment> images;
}
