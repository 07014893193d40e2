/*
 * Plain holder for a post's text, links, images, credentials and target identifiers.
 */
package com.zenrelix.community;

import java.util.ArrayList;

public class PostData {
    ArrayList links;
    ArrayList images;
    String apiKey;
    String apiSecret;
    String title;
    String body;
    int applicationId;
    int userId;
    int groupId;
    int parentPostId;
}
