/*
 * Callback that reports a selection as a fragment id, an index and a reference value.
 */
package com.zenrelix.community;

public interface OnSelectListener {
    void onSelected(int fragmentId, int index, int reference);
}
