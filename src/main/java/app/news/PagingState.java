package app.news;

/**
 * Holder of three ints, all zero until set.
 */
public class PagingState {
    public int first;
    public int second;
    public int third;

    public PagingState() {

    }
}
