package com.zenrelix.common;

/**
 * A server reply: the HTTP status and the body as text.
 */
public class HttpResponse {
    public int statusCode;
    public String body;
}
