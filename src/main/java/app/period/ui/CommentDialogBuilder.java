/*
 * Builds an AlertDialog whose content is an inflated layout with a text field and its own OK and
 * cancel buttons instead of the builder's standard buttons. Both buttons route through one
 * ConfirmListener, which hands the field's text to a TextCallback only for OK and dismisses the
 * dialog in either case. create() reads the preset text and binds the field into whichever
 * listener exists at that moment, so setText2 and setCallback must be called first. Without
 * setCallback the callback is a no-op.
 */
package app.period.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.zenrelix.periodlite.R;

@SuppressWarnings("WeakerAccess")
public class CommentDialogBuilder extends AlertDialog.Builder {
    private Integer positiveLabel = android.R.string.ok;
    private Integer negativeLabel = android.R.string.cancel;
    private ConfirmListener clickListener;
    private Context context;
    private static Integer paddingPx;
    private String text = "";

    /**
     * Scales a dp value by the display density from the metrics; for example 10 dp at density 2.0
     * gives 20.0 px.
     */
    public static float dpToPx(Resources resources, int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, resources.getDisplayMetrics());
        return px;
    }

    public CommentDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        Resources resources = this.context.getResources();
        // paddingPx is static, so every new builder overwrites the shared value with 10 dp
        // converted for its own context's display.
        paddingPx = (int) dpToPx(resources, 10);

        // A default listener with a no-op callback lets create() run even if setCallback is never
        // called.
        clickListener = new ConfirmListener(new TextCallback.EmptyTextCallback());
    }


    @Override
    public AlertDialog create() {
        // The dialog is created first so both button handlers can capture it; the custom view is
        // attached to it afterwards with setView.
        final AlertDialog dialog = super.create();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inputLayout =  inflater.inflate(R.layout.comment_dialog, null);

        clickListener.setInput((EditText)inputLayout.findViewById(R.id.comment_text));
        clickListener.getInput().setHint(R.string.daily_note_hint);
        // Only non-empty preset text replaces the field's contents; null or "" leaves the field
        // empty, so the hint shows.
        if ( ! TextUtils.isEmpty(text)) {
            clickListener.getInput().setText(text);
        }

        ((AppCompatButton)inputLayout.findViewById(com.facebook.login.R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes through the same listener with BUTTON_NEGATIVE, so the callback is
                // skipped and the dialog is only dismissed.
                clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        ((AppCompatButton)inputLayout.findViewById(R.id.ok_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BUTTON_POSITIVE makes the listener deliver the field's current text before it
                // dismisses the dialog.
                clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });

        dialog.setView(inputLayout);

        return dialog;
    }

    /**
     * Takes effect only when called before create().
     */
    public CommentDialogBuilder setText2(String text) {
        this.text = text;
        return this;
    }

    /**
     * Call before create(), because create() binds the input field to whichever listener exists at that
     * moment.
     */
    public CommentDialogBuilder setCallback(TextCallback callback) {
        clickListener = new ConfirmListener(callback);
        return this;
    }

    /**
     * Holds the callback together with the EditText that create() injects; onClick reads that
     * field only for the positive button.
     */
    private class ConfirmListener implements DialogInterface.OnClickListener {
        private final TextCallback callback;
        private EditText input;

        private ConfirmListener(TextCallback callback) {
            // A null callback is rejected here, so setCallback(null) throws at once rather than
            // when a button is clicked.
            if (callback == null) {
                throw new NullPointerException("Listener can't be null");
            }

            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                callback.onTextEntered(input.getText().toString());
            }
            dialog.dismiss();
        }

        EditText getInput() {
            return input;
        }

        void setInput(EditText input) {
            this.input = input;
        }
    }

    public interface TextCallback {
        void onTextEntered(String text);

        /**
         * The default callback, used when no callback has been set, ignores the text.
         */
        class EmptyTextCallback implements TextCallback {

            @Override
            public void onTextEntered(String text) {
                // No-op
            }
        }
    }

}
