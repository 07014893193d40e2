/*
 * Plain holder of three public integer counters, each starting at zero.
 */
package app.news;

public class PagingState {
    public int articleCount;
    public int communityLive;
    public int postCount;

    public PagingState() {

    }
}
