/*
 * Builds an AlertDialog whose content is the inflated comment_dialog layout, with its own cancel
 * and OK buttons instead of the dialog's standard ones. The builder keeps a note to prefill and a
 * NoteListener wrapped in a private CommentClickListener. create() hands that wrapper the layout's
 * EditText and wires both buttons to it. On OK the wrapper passes the field's text to the
 * NoteListener, and either button then dismisses the dialog. setNote and setListener affect only
 * dialogs created after them, because create() reads the builder's fields at that moment.
 */
package app.ui;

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

/**
 * Builder whose create() adds the comment_dialog layout with its own OK and cancel buttons. Both
 * buttons route through a single CommentClickListener.
 */
public class CommentDialogBuilder extends AlertDialog.Builder {

    /**
     * Static, so each new builder overwrites it with 10 dp converted for its own context's display
     * density.
     */
    private static Integer minTextSize;

    private Context context;
    private Integer okText = android.R.string.ok;
    private Integer cancelText = android.R.string.cancel;
    /**
     * Starts empty, in which case create() leaves the field blank and only the hint shows.
     */
    private String noteText = "";

    /**
     * Replaced as a whole by setListener. The constructor starts it with a listener that discards
     * the note, so a dialog built without setListener still dismisses normally on OK.
     */
    private CommentClickListener listener;

    public CommentDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        minTextSize = (int)dpToPx(context.getResources(), 10);
        listener = new CommentClickListener(new NoteListener.EmptyNoteListener());
    }

    /**
     * Converts density-independent pixels to pixels with the display density, e.g. 10 dp on a
     * density-2.0 screen gives 20.0.
     */
    public static float dpToPx(Resources resources, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    @Override
    public AlertDialog create() {
        // The dialog is created first so the button handlers below can capture it and dismiss it.
        final AlertDialog dialog = super.create();

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setView attaches it to the dialog further down.
        View v = inflater.inflate(R.layout.comment_dialog, null);

        // setListener must be called before create(), because only the listener present here gets the
        // EditText.
        listener.setEditText((EditText) v.findViewById(R.id.comment_text));

        EditText field = listener.getEditText();
        field.setHint(R.string.daily_note_hint);

        // TextUtils.isEmpty treats null and "" alike, so either leaves the field empty.
        if (!TextUtils.isEmpty(this.noteText)) {
            field.setText(this.noteText);
        }

        AppCompatButton cancelButton = v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the standard button constants lets one onClick serve both buttons and
                // tell them apart.
                listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        AppCompatButton okButton = v.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });

        dialog.setView(v);
        return dialog;
    }

    public CommentDialogBuilder setNote(String note) {
        noteText = note;
        return this;
    }

    public CommentDialogBuilder setListener(NoteListener newListener) {
        listener = new CommentClickListener(newListener);
        return this;
    }

    public interface NoteListener {
        void onNoteEntered(String note);
        class EmptyNoteListener implements NoteListener {

            @Override
            public void onNoteEntered(String note) {
                // Ignores the note
            }
        }
    }

    /**
     * An inner class, so each instance belongs to the builder that created it; its EditText is
     * only set inside create().
     */
    private class CommentClickListener implements DialogInterface.OnClickListener {

        private final NoteListener noteListener;
        private EditText editText;

        public EditText getEditText() {
            return editText;
        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button reads the text; cancel dismisses without calling the
            // NoteListener.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                CharSequence inputText = editText.getText();
                noteListener.onNoteEntered(inputText.toString());
            }
            dialog.dismiss();
        }

        private CommentClickListener(NoteListener newListener) {
            // Rejecting null here means onClick never has to check the note listener.
            if (newListener == null) {
                throw new NullPointerException("Listener can't be null");
            }
            noteListener = newListener;
        }

    }
}
