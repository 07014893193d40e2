/*
 * Builds a poll from a title, two to four text choices and optional photos, then sends it through
 * PollSender and returns the created item to the caller. The shared choices list of PollChoice
 * objects holds each choice's text, bitmap and row views. With two choices, the text comes from
 * two fixed fields and photos sit in a shared preview area. Adding a third choice inflates a row
 * per choice instead. Each photo makes a round trip: a document picker (request 800 for the shared
 * preview, 801 for one choice's row), then EditPhotoActivity (request 802), then onPhotoPicked,
 * which uses the remembered picker code to decide where the bitmap goes.
 */
package com.zenrelix.community;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrelix.common.AppConfig;
import com.zenrelix.common.ItemData;
import com.zenrelix.periodlite.R;

import app.ui.ProgressDialogFragment;

import java.util.ArrayList;

/**
 * Receives the send outcome through onPollSent, and passes itself to each ChoiceRemoveAnimator it
 * creates.
 */
public class CreatePollActivity extends FragmentActivity implements PollSender.PollListener, ChoiceRemoveAnimator.UploadResultListener {
    EditText titleEdit;
    EditText firstChoiceEdit;
    EditText secondChoiceEdit;
    ImageView previewImage;

    ImageView firstThumb;
    ImageView secondThumb;

    ImageButton addPhotoButton;
    ImageButton removePhotoButton;
    ImageButton swapPhotoButton;
    ImageButton clearSecondButton;
    ImageButton addChoiceButton;
    ImageButton submitButton;

    TextView hintText;
    TextView removeHintText;

    LinearLayout rootLayout;
    LinearLayout overlayLayout;
    LinearLayout choicesContainer;
    LinearLayout addRow;
    LinearLayout choiceList;
    LinearLayout errorLayout;

    RelativeLayout previewContainer;
    RelativeLayout firstThumbLayout;
    RelativeLayout secondThumbLayout;
    RelativeLayout previewLayout;

    /**
     * The per-row add-photo button tapped last. Its tag carries the PollChoice that should get the
     * next photo picked with code 801.
     */
    ImageButton pendingImageButton;

    ProgressDialogFragment progressFragment;

    /**
     * Raw list of PollChoice in display order. Indexes 0 and 1 pair with firstChoiceEdit and
     * secondChoiceEdit in two-choice mode, and hint numbers are index plus one.
     */
    ArrayList choices;

    String apiKey;
    String apiSecret;

    int appId;
    /**
     * Keeps 800 or 801 across the edit step, because the 802 result does not say which picker
     * started it.
     */
    private int pendingRequestCode;
    int groupId;

    /**
     * onCreate sets this to true, so every successful send marks a forum post as created.
     */
    boolean shouldNotifyOnFinish = false;

    /**
     * Back goes through the discard confirmation instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_poll);
        // portrait lock is skipped on API 26
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Starts with two empty choices, because the two-choice layout is the default and later
        // code reads indexes 0 and 1 without checking the size.
        choices = new ArrayList();
        PollChoice c = new PollChoice();
        choices.add(c);
        c = new PollChoice();
        choices.add(c);


        // Binds the preview and fixed-field views that the listeners and preview helpers use, so
        // it must run before any of them can fire.
        bindViews();

        String groupName = "";
        // With no extras, the credentials stay null, the ids stay 0 and the group label is built
        // from an empty name.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            groupName = extra.getString("groupname");
            apiKey = extra.getString("apikey");
            apiSecret = extra.getString("apisecret");
            appId = extra.getInt("appid");
            groupId = extra.getInt("groupid");
        }
        // Resizes the layout for the soft keyboard so the fields below the title stay reachable.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        String labelText = getResources().getString(R.string.group_label_format);
        String groupText = String.format(labelText, groupName);

        rootLayout = findViewById(R.id.root_layout);
        rootLayout.setBackgroundColor(AppConfig.getInstance().getBackColor());

        errorLayout = findViewById(R.id.error_layout);

        final String uploadURL = AppConfig.getInstance().getUserPhoto();
        String appName = AppConfig.getInstance().getUserName();
        titleEdit = findViewById(R.id.title_edit);
        hintText = findViewById(R.id.hint_text);

        TextInputLayout wrapper = findViewById(R.id.title_input_layout);
        shouldNotifyOnFinish = true;

        // The counter limit of 30 matches the upper bound that validateInput enforces on the
        // trimmed title.
        wrapper.setCounterEnabled(true);
        wrapper.setCounterMaxLength(30);

        TextView appNameTxt = findViewById(R.id.app_name_text);
        appNameTxt.setText(appName);

        TextView groupNameTxt = findViewById(R.id.group_name_text);
        groupNameTxt.setText(groupText);
        // The accent color tints the add-choice icon and label and the submit icon, and fills the
        // submit background.
        int color = AppConfig.getInstance().getAccentColor();

        addChoiceButton = findViewById(R.id.add_choice_button);
        addChoiceButton.setOnClickListener(mainActionListener);
        addChoiceButton.setColorFilter(color);

        removeHintText = findViewById(R.id.add_choice_text);
        removeHintText.setTextColor(color);

        ImageButton lb = findViewById(R.id.back_button);
        lb.setOnClickListener(mainActionListener);

        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(mainActionListener);
        submitButton.setColorFilter(color);

        // Submit button background
        FrameLayout sbLayout = findViewById(R.id.submit_layout);
        sbLayout.setBackgroundColor(color);


        final ImageView logo = findViewById(R.id.logo_image);

        // Loads the user's photo URL from AppConfig with a center crop and caches the fetched
        // source data on disk.
        RequestBuilder rb = Glide.with(this)
                .asBitmap()
                .load(uploadURL)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        // The loaded bitmap is shown through a round RoundedBitmapDrawable.
        rb.into(new BitmapImageViewTarget(logo) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(CreatePollActivity.this.getResources(),
                        resource);
                drawable.setCircular(true);
                logo.setImageDrawable(drawable);
            }
        });
    }

    /**
     * Remembers which row asked for a photo so that, after the picker and edit round trip,
     * onPhotoPicked can read the row's PollChoice from the button tag.
     */
    View.OnClickListener pickPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pendingImageButton = (ImageButton) v;
            openImagePicker(801);
        }
    };

    /**
     * Clears one row's photo and swaps its remove button back to add. Once no choice holds any
     * image, the shared preview returns to its empty prompt and the overlay shows again.
     */
    View.OnClickListener clearChoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final View choiceView = (View) v.getTag(R.id.tag_choice_view);
            PollChoice t = (PollChoice) v.getTag(R.id.tag_choice);
            t.downButton.setVisibility(View.GONE);
            t.upButton.setVisibility(View.VISIBLE);
            t.imageView.setImageDrawable(null);
            t.image = null;

            if (!hasAnyPhoto()) {
                resetPreview();
                showOverlay();
            }
        }
    };

    /**
     * Removing a choice that leaves two rebuilds the shared preview from the images that choices 0
     * and 1 still hold.
     */
    View.OnClickListener removeChoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final View choiceView = (View) view.getTag(R.id.tag_choice_view);
            PollChoice t = (PollChoice) view.getTag(R.id.tag_choice);
            removeChoice(choiceView, t);
            if (choices.size() == 2) {
                refreshPreview();
            }
        }
    };


    /**
     * Request 800 sends the picked photo to the shared preview, not to a single row.
     */
    View.OnClickListener addPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openImagePicker(800);
        }
    };

    /**
     * Handles the three buttons on the shared preview: remove the large photo, remove the first
     * thumbnail, or remove the second thumbnail.
     */
    View.OnClickListener photoActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The large preview shows a lone photo, which with two choices may belong to either
            // of them, so removing it clears that image and brings back the add prompt.
            if (v.getId() == R.id.remove_photo_button) {
                previewImage.setVisibility(View.GONE);
                previewLayout.setVisibility(View.GONE);
                hintText.setText(getResources().getString(R.string.add_photo_hint));
                hintText.setVisibility(View.VISIBLE);
                addPhotoButton.setVisibility(View.VISIBLE);

                // With more than two choices, only choice 0's image is cleared here.
                PollChoice t = (PollChoice) choices.get(0);
                t.image = null;
                if (choices.size() == 2) {
                    ((PollChoice) choices.get(1)).image = null;
                }

            } else if (v.getId() == R.id.remove_first_thumb_button) {
                // move thumb as main
                if (((PollChoice) choices.get(1)).image != null) {
                    ((PollChoice) choices.get(0)).image = ((PollChoice) choices.get(1)).image;
                    ((PollChoice) choices.get(1)).image = null;

                    previewImage.setImageBitmap(((PollChoice) choices.get(0)).image);
                } else {
                    previewImage.setImageDrawable(null);
                }

                refreshPreview();

            } else if (v.getId() == R.id.remove_second_thumb_button) {
                // drop the second photo
                if (((PollChoice) choices.get(0)).image != null) {
                    previewImage.setImageBitmap(((PollChoice) choices.get(0)).image);
                } else {
                    previewImage.setImageDrawable(null);
                }

                ((PollChoice) choices.get(1)).image = null;
                // With only choice 0 still holding an image, refreshPreview falls back to the
                // single large preview, or to the empty prompt if none is left.
                refreshPreview();
            }
        }
    };

    /**
     * Dispatches the header, footer and add-choice buttons by view id.
     */
    View.OnClickListener mainActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.remove_item_button) {
                final View choiceView = (View) v.getTag(R.id.tag_item_view);
                PollChoice t = (PollChoice) v.getTag(R.id.tag_item);
                choiceList.removeView(choiceView);
                choiceList.invalidate();

            } else if (v.getId() == R.id.add_choice_button) {
                addChoice();

            } else if (v.getId() == R.id.add_photo_button) {

            } else if (v.getId() == R.id.submit_button) {
                submitPoll();

            } else if (v.getId() == R.id.back_button) {
                showDiscardDialog();
            }
        }
    };

    /**
     * Grows the poll by one choice. Going from two to three first inflates rows for the two
     * existing choices, since they had none, then adds the new one, hides the fixed fields and
     * moves their text into the rows. Going from three to four adds one row and hides the add
     * controls, which caps the poll at four choices.
     */
    private void addChoice() {
        PollChoice c;
        if (choices.size() == 2) {
            addChoiceView(((PollChoice) choices.get(0)));
            addChoiceView(((PollChoice) choices.get(1)));

            c = new PollChoice();
            choices.add(c);

            addChoiceView(c);

            addRow.setVisibility(View.GONE);
            choicesContainer.setVisibility(View.VISIBLE);
            // Hints are set while the new rows are still empty, so the first two rows get numbered
            // hints before copyFieldsToChoices fills in their text.
            updateChoiceHints();
            copyFieldsToChoices();
        } else if (choices.size() == 3) {
            c = new PollChoice();
            choices.add(c);

            addChoiceView(c);

            updateChoiceHints();

            removeHintText.setVisibility(View.GONE);
            addChoiceButton.setVisibility(View.GONE);
        }

        Log.d("", "Choice count:" + choices.size());

    }

    /**
     * OK finishes without setting a result, so the caller sees no created item. Cancel only closes
     * the dialog.
     */
    public void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Resources res = getResources();
        builder.setMessage(res.getString(R.string.discard_poll_confirm));

        builder.setPositiveButton(res.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        builder.setNegativeButton(res.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Stops at the first choice with a bitmap. It is used to decide whether the shared preview
     * should come back.
     */
    private boolean hasAnyPhoto() {
        for (int i = 0; i < choices.size(); i++) {
            PollChoice t = (PollChoice) choices.get(i);
            if (t.image != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the shared preview to its add-photo prompt and clears its bitmaps. It leaves the
     * images stored in choices untouched, so callers decide whether those stay.
     */
    private void resetPreview() {
        previewImage.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);

        previewImage.setImageDrawable(null);
        firstThumb.setImageDrawable(null);
        secondThumb.setImageDrawable(null);
        firstThumb.setVisibility(View.GONE);
        secondThumb.setVisibility(View.GONE);
        secondThumb.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(getResources().getString(R.string.add_photo_hint));
        addPhotoButton.setVisibility(View.VISIBLE);
        firstThumbLayout.setVisibility(View.GONE);
        secondThumbLayout.setVisibility(View.GONE);
    }

    private void hideOverlay() {
        overlayLayout.setVisibility(View.GONE);
    }

    private void bindViews() {
        overlayLayout = findViewById(R.id.overlay_layout);
        previewContainer = findViewById(R.id.preview_container);
        addRow = findViewById(R.id.add_row);
        choicesContainer = findViewById(R.id.choices_container);

        firstChoiceEdit = findViewById(R.id.first_choice_edit);
        secondChoiceEdit = findViewById(R.id.second_choice_edit);
        previewImage = findViewById(R.id.preview_image);

        firstThumb = findViewById(R.id.first_thumb);
        secondThumb = findViewById(R.id.second_thumb);

        addPhotoButton = findViewById(R.id.add_photo_button);
        addPhotoButton.setOnClickListener(addPhotoListener);
        removePhotoButton = findViewById(R.id.remove_photo_button);
        removePhotoButton.setOnClickListener(photoActionListener);
        swapPhotoButton = findViewById(R.id.remove_first_thumb_button);
        swapPhotoButton.setOnClickListener(photoActionListener);
        clearSecondButton = findViewById(R.id.remove_second_thumb_button);
        clearSecondButton.setOnClickListener(photoActionListener);

        previewLayout = findViewById(R.id.preview_layout);

        firstThumbLayout = findViewById(R.id.first_thumb_layout);
        secondThumbLayout = findViewById(R.id.second_thumb_layout);
    }

    /**
     * Passes the picked content URI as a string, along with the credentials, to EditPhotoActivity.
     * The edited bitmap comes back through its static croppedResult field when request 802 returns
     * OK. This expects data to carry a URI, which holds on the RESULT_OK paths that call it.
     */
    private void startEditPhoto(Intent data) {
        Intent editIntent = new Intent(CreatePollActivity.this, EditPhotoActivity.class);
        editIntent.putExtra("apikey", apiKey);
        editIntent.putExtra("apisecret", apiSecret);
        editIntent.putExtra("appid", appId);
        editIntent.putExtra("imagedata", data.getData().toString());
        startActivityForResult(editIntent, 802);
    }

    /**
     * Nothing is sent unless validation passes. Validation also copies the trimmed texts into the
     * choices that become the request options.
     */
    private void submitPoll() {

        if (!validateInput()) {
            return;
        }

        PollRequest pr;
        // Stays disabled until onPollSent re-enables it, which blocks a second send while one is
        // in flight.
        submitButton.setEnabled(false);
        pr = new PollRequest();
        pr.apiKey = apiKey;
        pr.apiSecret = apiSecret;
        pr.applicationId = appId;
        pr.userId = AppConfig.getInstance().getUserId();
        pr.groupId = groupId;
        pr.title = titleEdit.getText().toString().trim();
        // The request holds the same list object, not a copy, so later edits to choices would
        // reach it.
        pr.options = choices;

        PollSender pcTask = new PollSender(CreatePollActivity.this, this);
        pcTask.sendPoll(pr);
        // Showing a dialog fragment after the activity state is saved throws
        // IllegalStateException. Catching it lets the send go on without the progress dialog.
        progressFragment = ProgressDialogFragment.newInstance(R.string.poll_progress_title, R.string.poll_progress_message, true);
        if (progressFragment != null) {
            try {
                progressFragment.show(getSupportFragmentManager(), "");
            } catch( IllegalStateException ise){
            }
        } else {
            Log.d("Progress is null","");
        }
    }

    /**
     * Checks in order: the title length, each choice's text, then the photo rule for three or more
     * choices. The first failure shows its message and returns false. On success, the trimmed
     * texts are written into each PollChoice.text.
     */
    private boolean validateInput() {
        String s = titleEdit.getText().toString().trim();
        // Length is counted after trimming, so "  ab " counts as 2 and is rejected.
        if (s.length() < 3) {
            titleEdit.setError(getResources().getString(R.string.title_too_short));
            return false;
        }

        if (s.length() > 30) {
            String tooLongText = getResources().getString(R.string.title_too_long);
            Snackbar.make(rootLayout, tooLongText, Snackbar.LENGTH_LONG).show();
            return false;
        }

        String first = firstChoiceEdit.getText().toString().trim();
        String second = secondChoiceEdit.getText().toString().trim();

        // In two-choice mode only the fixed fields have content. The rows exist only once a third
        // choice is added.
        if (choices.size() == 2) {
            if (first.length() == 0) {
                String e = String.format(getResources().getString(R.string.choice_empty_format), 1);
                firstChoiceEdit.setError(e);
                return false;
            }
            if (second.length() == 0) {
                String e = String.format(getResources().getString(R.string.choice_empty_format), 2);
                secondChoiceEdit.setError(e);
                return false;
            }
        } else {
            for (int i = 0; i < choices.size(); i++) {
                PollChoice c = (PollChoice) choices.get(i);
                if (c.input.getText().toString().trim().length() == 0) {
                    // Errors are numbered from 1. For example, an empty third row reports 3.
                    String e = String.format(getResources().getString(R.string.choice_empty_format), i + 1);
                    c.input.setError(e);
                    return false;
                }
            }
        }

        // photo count check
        if (choices.size() > 2) {
            // With three or more choices, photos must be on none, on choice 0 alone, or on every
            // choice. With three choices, two photos fail the first test, and one photo on choice
            // 2 fails the second, while one photo on choice 0 or photos on all three pass.
            int photoCount = 0;
            for (int i = 0; i < choices.size(); i++) {
                PollChoice t = (PollChoice) choices.get(i);
                if (t.image != null) {
                    photoCount++;
                }
            }

            if (photoCount > 1 && photoCount < choices.size()) {
                String p = getResources().getString(R.string.photo_count_mismatch);
                Snackbar.make(rootLayout, p, Snackbar.LENGTH_LONG).show();
                return false;
            } else if (photoCount == 1 && ((PollChoice) choices.get(0)).image == null) {
                String p = getResources().getString(R.string.photo_count_mismatch);
                Snackbar.make(rootLayout, p, Snackbar.LENGTH_LONG).show();
                return false;
            } else if (((PollChoice) choices.get(0)).image != null && photoCount > 1 && photoCount < choices.size()) {
                String p = getResources().getString(R.string.photo_count_mismatch);
                Snackbar.make(rootLayout, p, Snackbar.LENGTH_LONG).show();
                return false;
            }
        }

        // copy data to choices
        if (choices.size() == 2) {
            PollChoice t = (PollChoice) choices.get(0);
            t.text = firstChoiceEdit.getText().toString().trim();

            t = (PollChoice) choices.get(1);
            t.text = secondChoiceEdit.getText().toString().trim();

        } else {
            for (int i = 0; i < choices.size(); i++) {
                PollChoice t = (PollChoice) choices.get(i);
                t.text = t.input.getText().toString().trim();
            }
        }

        return true;
    }

    /**
     * Pushes each stored bitmap into its row and shows the row's remove button. Rows without an
     * image keep their current state.
     */
    private void showChoicePhotos() {
        for (int i = 0; i < choices.size(); i++) {
            PollChoice t = (PollChoice) choices.get(i);
            if (t.image != null) {
                t.imageView.setImageBitmap(t.image);
                t.downButton.setVisibility(View.VISIBLE);
                t.upButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * sourceCode is the remembered picker code. With 801, the bitmap goes to the tapped row's
     * choice, and the shared preview is cleared and hidden because per-row photos replace it. With
     * 800, the first photo goes to choice 0 and is shown large. A later one goes to choice 1 and
     * switches the preview to two thumbnails.
     */
    private void onPhotoPicked(Bitmap photo, int sourceCode) {
        if (sourceCode == 801) {
            if (pendingImageButton != null) {
                PollChoice t = (PollChoice) pendingImageButton.getTag(R.id.tag_choice);
                if (t != null) {
                    t.image = photo;
                }
            }
            resetPreview();
            hideOverlay();
            showChoicePhotos();

        } else if (sourceCode == 800) {
            if (((PollChoice) choices.get(0)).image == null) {
                // one photo, thumb layout
                ((PollChoice) choices.get(0)).image = photo;

                previewImage.setImageBitmap(photo);
                hintText.setText(getResources().getString(R.string.photo_added_hint));
                // set thumbs visibility
                firstThumb.setVisibility(View.GONE);
                secondThumb.setVisibility(View.GONE);

                firstThumbLayout.setVisibility(View.GONE);
                secondThumbLayout.setVisibility(View.GONE);

                previewLayout.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.VISIBLE);

                // With more than two choices, the shared preview takes only one photo, so the add
                // prompt is hidden after it.
                if (choices.size() > 2) {
                    hintText.setVisibility(View.GONE);
                    addPhotoButton.setVisibility(View.GONE);
                }

            } else {
                // two photos, show thumbs
                ((PollChoice) choices.get(1)).image = photo;

                // hide main
                previewImage.setVisibility(View.GONE);
                previewLayout.setVisibility(View.GONE);

                // thumbs
                firstThumb.setImageBitmap(((PollChoice) choices.get(0)).image);
                firstThumb.setVisibility(View.VISIBLE);
                secondThumb.setVisibility(View.VISIBLE);
                secondThumb.setImageBitmap(photo);

                hintText.setVisibility(View.GONE);
                addPhotoButton.setVisibility(View.GONE);

                firstThumbLayout.setVisibility(View.VISIBLE);
                secondThumbLayout.setVisibility(View.VISIBLE);
            }
        }
    }


// add view with animation

    private void addChoiceView(PollChoice choice) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View newChoice = inflater.inflate(R.layout.poll_choice_item, choicesContainer, false);


        choice.input = newChoice.findViewById(R.id.choice_input);
        choice.imageView = newChoice.findViewById(R.id.choice_image);

        choice.upButton = newChoice.findViewById(R.id.choice_add_photo_button);
        choice.upButton.setOnClickListener(pickPhotoListener);
        choice.upButton.setTag(R.id.tag_choice, choice);
        choice.downButton = newChoice.findViewById(R.id.choice_remove_photo_button);
        choice.downButton.setOnClickListener(clearChoiceListener);
        choice.downButton.setTag(R.id.tag_choice, choice);

        ImageButton t = newChoice.findViewById(R.id.choice_remove_button);
        t.setOnClickListener(removeChoiceListener);
        t.setTag(R.id.tag_choice_view, newChoice);
        t.setTag(R.id.tag_choice, choice);

        choicesContainer.addView(newChoice);

        // A stored photo appears in its row only when more than one choice has a photo, and a
        // single photo stays in the shared preview. For example, when going from two to three
        // choices with A and B on choices 0 and 1, both rows show their photos.
        if (choice.image != null && countPhotos() > 1) {
            choice.upButton.setVisibility(View.GONE);
            choice.downButton.setVisibility(View.VISIBLE);
            choice.imageView.setImageBitmap(choice.image);
        }

        // no preview if there is a photo in a choice
        if (choices.size() >= 3 && countPhotos() > 1) {
            resetPreview();
            hideOverlay();
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(newChoice, "translationX", choicesContainer.getWidth(), 0);
        animator.setDuration(540);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }


    /**
     * Number of choices holding a bitmap. addChoiceView uses it to decide between per-row photos
     * and the shared preview.
     */
    private int countPhotos() {
        int countMatch = 0;

        for (int i = 0; i < choices.size(); i++) {
            PollChoice t = (PollChoice) choices.get(i);
            if (t.image != null) {
                countMatch++;
            }
        }
        return countMatch;
    }

    @Override
    public void onUploadStarted() {


    }

    /**
     * Re-enables submit and closes the progress dialog, allowing state loss because the callback
     * can arrive after the state is saved. On a server-side success, it decodes the item URL, sets
     * status 1 and returns it with result code 1, which equals RESULT_FIRST_USER. On failure, it
     * shows the error layout and keeps the form for another try.
     */
    @Override
    public void onPollSent(int code, boolean serverSide, int result, ItemData response) {

        submitButton.setEnabled(true);

        if (progressFragment != null) {
            progressFragment.dismissAllowingStateLoss();
        }
        if (serverSide) {
            Intent data = new Intent();
            response.url = Uri.decode(response.url);
            response.status = 1;
            data.putExtra("itemdata", response);
            setResult(1, data);
            if (shouldNotifyOnFinish) {
                AppConfig.getInstance().markForumPostCreated(true);
            }
            finish();

        } else {
            errorLayout.setVisibility(View.VISIBLE);

        }
    }



    /**
     * Asks for an openable image document. The request code comes back to onActivityResult. If no
     * app can handle the intent, the thrown exception is swallowed and nothing happens.
     */
    private void openImagePicker(int code) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, code);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the add controls again, because the count drops below four. The remove animator gets
     * the fixed-field row and the container only when three choices exist, meaning this removal
     * returns the poll to two-choice mode. The size is checked before the list entry is removed,
     * and the row view keeps animating after it has left the list.
     */
    private void removeChoice(final View v, final PollChoice choice) {

        removeHintText.setVisibility(View.VISIBLE);
        addChoiceButton.setVisibility(View.VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX", 0, -choicesContainer.getWidth());
        animator.setDuration(340);
        animator.setInterpolator(new AccelerateInterpolator());
        if (choices.size() == 3) {
            animator.addListener(new ChoiceRemoveAnimator(v,
                    choicesContainer, true, addRow, choicesContainer, this));
        } else {
            animator.addListener(new ChoiceRemoveAnimator(v,
                    choicesContainer, false, null, null, this));
        }

        // For example, removing B from A, B, C leaves A and C. Empty hints are renumbered 1 and 2,
        // and the text of A and C is copied into the fixed fields.
        choices.remove(choice);

        updateChoiceHints();

        // copy data to fields
        if (choices.size() == 2) {
            copyChoicesToFields();
        }
        Log.d("", "Choice count:" + choices.size());

        animator.start();
    }

    /**
     * Moves row text back into the fixed fields when the poll returns to two choices. It needs at
     * least two entries that have inflated inputs.
     */
    private void copyChoicesToFields() {
        PollChoice c;
        c = (PollChoice) choices.get(0);
        this.firstChoiceEdit.setText(c.input.getText());

        c = (PollChoice) choices.get(1);
        this.secondChoiceEdit.setText(c.input.getText());

    }

    /**
     * Moves the fixed-field text into the first two rows. It must run after addChoiceView has set
     * their input fields.
     */
    private void copyFieldsToChoices() {
        PollChoice c = (PollChoice) choices.get(0);
        c.input.setText(firstChoiceEdit.getText());
        c = (PollChoice) choices.get(1);
        c.input.setText(secondChoiceEdit.getText());
    }

    /**
     * Only empty inputs get a hint, numbered by their current position. This is why removing a
     * middle choice renumbers the ones that follow.
     */
    private void updateChoiceHints() {
        for (int i = 0; i < choices.size(); i++) {
            PollChoice t = (PollChoice) choices.get(i);
            EditText input = t.input;
            if (input.getText().length() == 0) {
                String ch = String.format(getString(R.string.choice_hint_format), i + 1);
                input.setHint(ch);
                input.invalidate();
            }
        }
    }

    /**
     * Rebuilds the shared preview from choices 0 and 1. Two images become two thumbnails, one
     * image is shown large with the add button kept so a second can be added, and none brings back
     * the add prompt. The overlay is always made visible. At least two entries must exist.
     */
    private void refreshPreview() {
        showOverlay();

        if (((PollChoice) choices.get(0)).image != null &&
                ((PollChoice) choices.get(1)).image != null) {
            previewLayout.setVisibility(View.GONE);

            firstThumb.setImageBitmap(((PollChoice) choices.get(0)).image);
            secondThumb.setImageBitmap(((PollChoice) choices.get(1)).image);

            firstThumb.setVisibility(View.VISIBLE);
            secondThumb.setVisibility(View.VISIBLE);

            hintText.setVisibility(View.GONE);
            addPhotoButton.setVisibility(View.GONE);

            firstThumbLayout.setVisibility(View.VISIBLE);
            secondThumbLayout.setVisibility(View.VISIBLE);
        } else {
            Bitmap pb = null;
            if (((PollChoice) choices.get(0)).image != null &&
                    ((PollChoice) choices.get(1)).image == null) {
                pb = ((PollChoice) choices.get(0)).image;
            } else if (((PollChoice) choices.get(0)).image == null &&
                    ((PollChoice) choices.get(1)).image != null) {
                pb = ((PollChoice) choices.get(1)).image;
            }

            if (pb != null) {
                previewImage.setImageBitmap(pb);

                firstThumb.setImageDrawable(null);
                secondThumb.setImageDrawable(null);

                firstThumb.setVisibility(View.GONE);
                secondThumb.setVisibility(View.GONE);
                secondThumb.setVisibility(View.GONE);

                firstThumbLayout.setVisibility(View.GONE);
                secondThumbLayout.setVisibility(View.GONE);

                hintText.setVisibility(View.VISIBLE);
                hintText.setText(getResources().getString(R.string.photo_added_hint));

                previewLayout.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.VISIBLE);

                addPhotoButton.setVisibility(View.VISIBLE);
            } else {
                firstThumb.setImageDrawable(null);
                secondThumb.setImageDrawable(null);

                firstThumb.setVisibility(View.GONE);
                secondThumb.setVisibility(View.GONE);
                secondThumb.setVisibility(View.GONE);

                firstThumbLayout.setVisibility(View.GONE);
                secondThumbLayout.setVisibility(View.GONE);

                addPhotoButton.setVisibility(View.VISIBLE);

                hintText.setVisibility(View.VISIBLE);
                hintText.setText(getResources().getString(R.string.add_photo_hint));

                previewLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showOverlay() {
        overlayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Any returned result marks the current user as active. Picker results with OK remember their
     * code and open the editor, while cancelled or failed picks change nothing. An OK from the
     * editor delivers the edited bitmap to where the remembered code points.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (AppConfig.getInstance().getCurrentUser() != null) {
            AppConfig.getInstance().getCurrentUser().markActive();
        }

        if (requestCode == 801) {
            if (resultCode == RESULT_OK) {
                pendingRequestCode = 801;
                startEditPhoto(data);

            }
            return;
        }

        if (requestCode == 800) {
            if (resultCode == RESULT_OK) {
                pendingRequestCode = 800;
                startEditPhoto(data);
            }
            return;
        }

        if (requestCode == 802) {
            if (resultCode == RESULT_OK) {
                onPhotoPicked(EditPhotoActivity.croppedResult, pendingRequestCode);
            }
        }


    }

    /**
     * Marks the user active when leaving the screen, as onActivityResult does when coming back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (AppConfig.getInstance().getCurrentUser() != null) {
            AppConfig.getInstance().getCurrentUser().markActive();
        }
    }

    /**
     * Gives the current user the chance to show a lock screen each time this screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.getInstance().getCurrentUser() != null) {
            AppConfig.getInstance().getCurrentUser().showLockIfNeeded(this);
        }
    }

}
