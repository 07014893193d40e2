package com.zenrelix.community;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Ends the slide-out of a removed poll choice: its row leaves the list, and when the poll is back to
 * two choices the rows give way to the two fixed fields again. The form hears of it afterwards.
 */
public class ChoiceRemoveAnimator extends AnimatorListenerAdapter {

    public interface UploadResultListener {
        void onUploadStarted();
    }

    private final View row;
    private final LinearLayout list;
    private final boolean backToTwo;
    private final LinearLayout fixedFields;
    private final LinearLayout rows;
    private final UploadResultListener listener;

    public ChoiceRemoveAnimator(View row, LinearLayout list, boolean backToTwo, LinearLayout fixedFields,
                                LinearLayout rows, UploadResultListener listener) {
        this.row = row;
        this.list = list;
        this.backToTwo = backToTwo;
        this.fixedFields = fixedFields;
        this.rows = rows;
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        list.removeView(row);
        if (backToTwo) {
            rows.removeAllViews();
            rows.setVisibility(View.GONE);
            fixedFields.setVisibility(View.VISIBLE);
        }
        listener.onUploadStarted();
    }
}
