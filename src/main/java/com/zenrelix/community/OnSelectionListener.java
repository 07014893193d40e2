package com.zenrelix.community;

/**
 * Reports a choice as the request code that opened it, the selected value and the item id.
 */
public interface OnSelectionListener {
    public void onSelected(int requestCode, int selected, int itemId);
}
