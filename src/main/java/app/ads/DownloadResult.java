/*
 * Holds an HTTP status and the response body, and the body stays null unless the status is 200.
 */
package app.ads;

public class DownloadResult {
    public String body;
    public int statusCode;
}
