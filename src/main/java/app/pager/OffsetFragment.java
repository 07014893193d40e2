package app.pager;

/**
 * A pager page told how far it is scrolled from its place: 0 in place, up to 1 (or down to -1)
 * one page away.
 */
public interface OffsetFragment {
    void setOffset(float offset);
}
