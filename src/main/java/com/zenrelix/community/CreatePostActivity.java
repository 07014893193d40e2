/*
 * Screen for writing a new group post or a reply: the user enters a title and body, attaches up to
 * five images picked from documents and up to five text tags, and can insert emoji images into
 * whichever text field has focus. onCreate reads the group, credentials and parent post from
 * intent extras and creates the lists and containers that the click listener relies on, so it must
 * run before any click is handled. Photos and tags are each kept twice, as rows in a container and
 * as entries in a list, and each row's remove button carries both so the two stay in step.
 * submitPost validates the text and hands a PostRequest to PostSender with this activity as
 * callback; onPostFinished then either returns the created item to the caller or shows the error
 * area.
 */
package com.zenrelix.community;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrelix.common.ItemData;

import app.feed.AppPrefs;
import app.feed.EmojiAdapter;
import app.feed.EmojiItem;
import app.ui.ProgressDialogFragment;
import app.news.LayoutIds;
import app.news.ResourceIds;
import app.news.StringIds;

import java.io.InputStream;
import java.util.ArrayList;

public class CreatePostActivity extends FragmentActivity implements PostSender.PostCallback {

    /**
     * Holds one inflated row per attached image, in the same order as photos.
     */
    LinearLayout photoContainer;

    /**
     * Holds one inflated row per tag, in the same order as tags.
     */
    LinearLayout tagContainer;

    /**
     * Made visible only when PostSender reports a failed post.
     */
    LinearLayout errorContainer;

    /**
     * Set in onCreate for top-level posts (parentPostId not above zero); on success it makes
     * onPostFinished call markForumPostCreated.
     */
    boolean titleRequired = false;

    /**
     * Tags added through the dialog; the add-tag click check caps them at five, and they are sent
     * as the request's links.
     */
    ArrayList<LinkItem> tags;

    /**
     * Decoded images to upload; onActivityResult caps them at five, and this same list object is
     * assigned to PostRequest.images.
     */
    ArrayList<ImageAttachment> photos;

    /**
     * Copied from the apikey and apisecret extras into each PostRequest.
     */
    String apiKey;

    String apiSecret;

    int appId;

    /**
     * Target group, from the groupid extra.
     */
    int groupId;

    /**
     * From the parentpost extra, 0 when absent; submitPost requires a title only when it is 0, and
     * onCreate hides the title field only when it is above 0.
     */
    int parentPostId;

    /**
     * Created by submitPost and dismissed in onPostFinished; null until the first submit.
     */
    ProgressDialogFragment progressDialog;

    /**
     * titleLabel and bodyLabel are looked up by the same ids as titleInput and bodyInput, so each
     * pair is one view; submitPost reads the labels and the emoji listener writes to the inputs.
     */
    TextView titleLabel;

    TextView bodyLabel;

    ImageButton submitButton;

    /**
     * Shown and hidden by the emoji button.
     */
    RelativeLayout emojiPanel;

    GridView emojiGrid;

    EditText bodyInput;

    EditText titleInput;

    /**
     * Shared by the toolbar buttons and by every row's remove button; it dispatches on the clicked
     * view's id.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Request code 2 is the one onActivityResult checks before decoding the picked image;
            // if no picker can be launched the exception is swallowed and the tap does nothing.
            if (view.getId() == ResourceIds.addPhotoButton) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                try {
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                }
            }
            if (view.getId() == ResourceIds.addTagButton) {
                // The cap is checked before the dialog opens: with five tags already added, a
                // toast appears and no dialog is shown.
                if (tags.size() >= 5) {
                    Toast.makeText(getApplicationContext(), StringIds.tooManyTags, Toast.LENGTH_SHORT).show();
                    return;
                }
                showAddTagDialog();
            }
            // The emoji toggle and the remaining ids form one if-else chain; clicks on the photo
            // and tag buttons reach the else branch but match none of its cases.
            if (view.getId() == ResourceIds.emojiButton) {
                if (emojiPanel.getVisibility() == View.GONE) {
                    emojiPanel.setVisibility(View.VISIBLE);
                } else {
                    emojiPanel.setVisibility(View.GONE);
                }
            } else {
                // addPhotoView stored the row view and its ImageAttachment as keyed tags, so
                // removal drops exactly that entry and that row.
                if (view.getId() == ResourceIds.removePhotoButton) {
                    View itemView = (View)view.getTag(StringIds.viewTag);
                    ImageAttachment imageAttachment = (ImageAttachment)view.getTag(StringIds.itemTag);
                    photos.remove(imageAttachment);
                    int count = photos.size();
                    photoContainer.removeView(itemView);
                    photoContainer.invalidate();
                } else if (view.getId() == ResourceIds.removeTagButton) {
                    View itemView = (View)view.getTag(StringIds.viewTag);
                    LinkItem linkItem = (LinkItem)view.getTag(StringIds.itemTag);
                    tags.remove(linkItem);
                    int count = tags.size();
                    tagContainer.removeView(itemView);
                    tagContainer.invalidate();
                } else if (view.getId() == ResourceIds.sendButton) {
                    submitPost();

                } else if (view.getId() == ResourceIds.backButton) {
                    // The back arrow goes through the same confirmation as the system back key.
                    confirmExit();
                }
            }
        }
    };

    /**
     * Inflates a photo row that shows the bitmap, links its remove button to both the row and a
     * new ImageAttachment, and then appends the attachment to photos; callers must check the
     * five-photo cap first.
     */
    private void addPhotoView(Bitmap image) {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(LayoutIds.photoItem, photoContainer, false);

        ImageView imageView = view.findViewById(ResourceIds.photoImage);
        imageView.setImageBitmap(image);

        ImageButton removeButton = view.findViewById(ResourceIds.removePhotoButton);
        ImageAttachment imageAttachment = new ImageAttachment();
        imageAttachment.image = image;
        imageAttachment.button = removeButton;
        // Keyed tags let one button carry both the row to remove and the list entry to drop.
        removeButton.setTag(StringIds.viewTag, view);
        removeButton.setTag(StringIds.itemTag, imageAttachment);
        removeButton.setOnClickListener(buttonClickListener);
        photoContainer.addView(view);
        photos.add(imageAttachment);
        int count = photos.size();
    }

    /**
     * Builds a tag row the same way as addPhotoView; the text is used exactly as typed, so empty
     * or repeated tags are added like any other.
     */
    private void addTagView(String text) {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(LayoutIds.tagItem, tagContainer, false);
        TextView textView = view.findViewById(ResourceIds.tagText);
        textView.setText(text);

        ImageButton removeButton = view.findViewById(ResourceIds.removeTagButton);
        LinkItem linkItem = new LinkItem();
        linkItem.text = text;
        linkItem.button = removeButton;
        removeButton.setTag(StringIds.viewTag, view);
        removeButton.setTag(StringIds.itemTag, linkItem);
        removeButton.setOnClickListener(buttonClickListener);
        tagContainer.addView(view);
        tags.add(linkItem);
    }

    // The first stream is only read for the bounds, the second one is decoded.
    private Bitmap decodeSampledBitmap(InputStream input1, InputStream input2) {
        // The sample size is the longest side divided by 800, rounded down: a 2000x1500 image
        // gives 2 and decodes at 1000x750, a ratio of 3 is rounded down by the decoder to 2, and
        // sides under 1600 give 0 or 1, which decode at full size.
        final int MAX_DIM = 800;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills outWidth and outHeight without allocating pixels, but it consumes
        // input1, which is why the real decode needs a second stream.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input1, null, options);

        int width = options.outWidth;
        int height = options.outHeight;

        int sampleSize = Math.max(width, height) / MAX_DIM;

        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        // On undecodable data decodeStream returns null and the next line throws a
        // NullPointerException; onActivityResult's catch turns that into no photo being added.
        Bitmap bitmap = BitmapFactory.decodeStream(input2, null, options);
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();

        return bitmap;
    }

    /**
     * Checks the trimmed title and body against the same limits the input counters show, then
     * disables the send button, sends the request and shows a progress dialog; the button stays
     * disabled until onPostFinished.
     */
    private void submitPost() {
        String title = titleLabel.getText().toString().trim();
        // A title needs at least 3 characters only for top-level posts, while the 30-character
        // maximum applies in both cases: "Hi" fails here, and a 31-character title fails below.
        if (parentPostId == 0 && title.length() < 3) {
            Toast.makeText(getApplicationContext(), StringIds.titleTooShort, Toast.LENGTH_SHORT).show();
            return;
        }
        if (title.length() > 30) {
            Toast.makeText(getApplicationContext(), StringIds.titleTooLong, Toast.LENGTH_SHORT).show();
            return;
        }

        String body = bodyLabel.getText().toString().trim();
        // The body must be 10 to 1000 characters after trimming, so a body of ten spaces counts as
        // empty.
        if (body.length() < 10) {
            Toast.makeText(getApplicationContext(), StringIds.bodyTooShort, Toast.LENGTH_SHORT).show();
            return;
        }

        if (body.length() > 1000) {
            Toast.makeText(getApplicationContext(), StringIds.bodyTooLong, Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabling first means a second tap cannot start another request while this one is in
        // flight.
        submitButton.setEnabled(false);

        PostRequest postRequest = new PostRequest();
        postRequest.apiKey = apiKey;
        postRequest.apiSecret = apiSecret;
        postRequest.applicationId = appId;
        postRequest.userId = AppPrefs.getInstance().getUserId();
        postRequest.groupId = groupId;
        postRequest.parentPostId = parentPostId;
        // Replies send the fixed title "none" instead of the hidden field's text.
        if (parentPostId == 0) {
            postRequest.title = title;
        } else {
            postRequest.title = "none";
        }
        postRequest.body = body;
        // The request gets the live photos and tags lists by reference, not copies.
        postRequest.images = photos;
        postRequest.links = tags;
        // This activity is both the context and the PostCallback that receives onPostFinished.
        PostSender sender = new PostSender(this,this);
        sender.send(postRequest);

        // The dialog is shown after send has been called; an IllegalStateException from showing
        // it, such as after the state has been saved, is ignored and the post goes on without a
        // dialog.
        progressDialog = ProgressDialogFragment.newInstance(StringIds.progressTitle, StringIds.progressMessage, true);
        if (progressDialog != null) {
            try {
                progressDialog.show(getSupportFragmentManager(), "");

            } catch(IllegalStateException e) {
                ;
            }
        } else {
            Log.d("Progress is null", "");
        }

    }

    /**
     * Asks before leaving: OK finishes the activity and drops the draft, and Cancel only closes
     * the dialog.
     */
    public void confirmExit() {
        AlertDialog.Builder d = new AlertDialog.Builder(this);

        Resources res = getResources();
        d.setTitle(res.getString(StringIds.exitConfirmation));

        d.setPositiveButton(res.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int whichButton) {
                        finish();
                    }
                });
        d.setNegativeButton(res.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        d.show();
    }

    /**
     * Prompts for one tag in a field with the URI text variation; OK passes whatever was typed,
     * even an empty string, to addTagView, so the five-tag cap rests only on the button check made
     * before this dialog opens.
     */
    public void showAddTagDialog() {
        AlertDialog.Builder d = new AlertDialog.Builder(this);

        // This placeholder title is replaced by the second setTitle call before the dialog is
        // shown.
        d.setTitle("Title");
        final EditText input = new EditText(this);
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        d.setView(input);

        Resources res = getResources();
        d.setTitle(res.getString(StringIds.addTagTitle));

        d.setPositiveButton(res.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int whichButton) {
                        String tag = input.getText().toString();
                        addTagView(tag);
                    }
                });
        d.setNegativeButton(res.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        d.show();
    }

    /**
     * Records user activity for every result, then acts only on request code 2 from the add-photo
     * picker when it returns RESULT_OK with a data URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        if (AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().markActive();
        }

        if (requestCode == 2 ) {
            if (resultCode == RESULT_OK) {
                if (returnIntent.getData() != null) {
                    try {
                        // The cap is checked after picking, so a sixth image is chosen first and
                        // then rejected with a toast.
                        if (photos.size() >= 5) {
                            Toast.makeText(getApplicationContext(), StringIds.tooManyPhotos, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Bitmap correctBitmap;
                        // Two streams on the same URI are needed because the bounds pass consumes
                        // the first; try-with-resources closes both even if decoding throws.
                        try (InputStream input1 = getContentResolver().openInputStream(returnIntent.getData());
                             InputStream input2 = getContentResolver().openInputStream(returnIntent.getData())) {
                            correctBitmap = decodeSampledBitmap(input1, input2);
                        }
                        addPhotoView(correctBitmap);
                    } catch (Exception e) {
                        Exception ex = e;
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends the system back key through confirmExit, so the draft is never dropped without asking.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Finishes at once if the intent has no extras. Otherwise it reads the group, credentials and
     * parent post, binds the views, creates the empty tag and photo lists, sets up the counters
     * and colours, wires the buttons and loads the user's avatar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityCreatePost);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            this.finish();
            return;
        }

        String groupName = extras.getString("groupname");
        apiKey = extras.getString("apikey");
        apiSecret = extras.getString("apisecret");
        appId = extras.getInt("appid");
        groupId = extras.getInt("groupid");
        parentPostId = extras.getInt("parentpost");
        // The window resizes when the soft keyboard opens instead of panning.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The header text is the groupFormat resource with the group name from the groupname extra
        // substituted in.
        String filterString = String.format(getResources().getString(StringIds.groupFormat), groupName);

        LinearLayout navBar = findViewById(ResourceIds.navBar);
        navBar.setBackgroundColor(AppPrefs.getInstance().getPrimaryColor());

        photoContainer = findViewById(ResourceIds.photoContainer);
        tagContainer = findViewById(ResourceIds.tagContainer);
        errorContainer = findViewById(ResourceIds.errorContainer);
        tags = new ArrayList<LinkItem>();
        photos = new ArrayList<ImageAttachment>();

        String userPhoto = AppPrefs.getInstance().getUserPhoto();
        String userName = AppPrefs.getInstance().getUserName();

        titleLabel = findViewById(ResourceIds.titleInput);
        bodyLabel = findViewById(ResourceIds.bodyInput);

        emojiPanel = findViewById(ResourceIds.emojiPanel);
        emojiGrid = findViewById(ResourceIds.emojiGrid);
        EmojiAdapter emojiAdapter = new EmojiAdapter(this, 0, this);
        emojiGrid.setAdapter(emojiAdapter);

        bodyInput = findViewById(ResourceIds.bodyInput);
        titleInput = findViewById(ResourceIds.titleInput);
        TextInputLayout titleContainer = findViewById(ResourceIds.titleInputLayout);
        // Replies hide the title field; top-level posts require a title and show a 30-character
        // counter that matches submitPost's maximum.
        if (parentPostId > 0) {
            titleContainer.setVisibility(View.GONE);
        } else {
            titleRequired = true;
            titleContainer.setCounterEnabled(true);
            titleContainer.setCounterMaxLength(30);
        }
        TextInputLayout bodyContainer = findViewById(ResourceIds.bodyInputLayout);
        // The body counter matches the 1000-character limit in submitPost.
        bodyContainer.setCounterEnabled(true);
        bodyContainer.setCounterMaxLength(1000);

        TextView nameLabel = findViewById(ResourceIds.userName);
        nameLabel.setText(userName);

        TextView titleText = findViewById(ResourceIds.groupTitle);
        titleText.setText(filterString);

        int textColor = AppPrefs.getInstance().getTextColor();

        ImageButton image = findViewById(ResourceIds.addPhotoButton);
        image.setOnClickListener(buttonClickListener);
        image.setColorFilter(textColor);

        image = findViewById(ResourceIds.addTagButton);
        image.setOnClickListener(buttonClickListener);
        image.setColorFilter(textColor);

        image = findViewById(ResourceIds.emojiButton);
        image.setOnClickListener(buttonClickListener);
        image.setColorFilter(textColor);

        // The back button is the only toolbar button left untinted.
        image = findViewById(ResourceIds.backButton);
        image.setOnClickListener(buttonClickListener);

        submitButton = findViewById(ResourceIds.sendButton);
        submitButton.setOnClickListener(buttonClickListener);
        submitButton.setColorFilter(textColor);

        FrameLayout buttonBar = findViewById(ResourceIds.buttonBar);
        buttonBar.setBackgroundColor(textColor);

        final ImageView imageView = findViewById(ResourceIds.userPhoto);
        Context c = this;

        // Loads the user's photo and shows it as a circle.
        Glide.with(this).asBitmap().load(userPhoto).centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).into(new BitmapImageViewTarget(imageView) {
            // Overriding setResource replaces the view's default bitmap assignment; setCircular
            // uses half the shorter side as the corner radius, so the centerCrop result is clipped
            // to a circle.
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(c.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                imageView.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    /**
     * Each pause counts as activity for the current user, if one is signed in.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().markActive();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The lock check runs on every resume, including the return from the image picker.
        if (AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().showLockIfNeeded(this);
        }
    }

    /**
     * Asks for the soft keyboard on the given view without forcing it; any failure is only
     * printed.
     */
    public void showKeyboard(View view) {
        final InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        try {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the clicked view's tag to be an EmojiItem, and appends its text, drawn as the item's
     * icon, to the title field if that has focus, otherwise to the body.
     */
    public View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EmojiItem emojiItem = (EmojiItem) view.getTag();

            EditText editor;
            if (titleInput.hasFocus()) {
                editor = titleInput;
            } else {
                editor = bodyInput;
            }

            SpannableString sourceSpannable = new SpannableString(editor.getText());
            SpannableString emojiSpannable = new SpannableString(emojiItem.text);

            Drawable drawable = getResources().getDrawable(emojiItem.iconRes);
            // The drawable takes its intrinsic size as bounds; a drawable with empty bounds would
            // draw nothing inside the span.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // The span covers the whole emoji text, so on screen the icon replaces the characters
            // while the characters themselves stay in the field and are what submitPost sends.
            emojiSpannable.setSpan(span, 0, emojiItem.text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // Clearing the transformation method removes any display transform, such as a password
            // mask, before the span is appended.
            editor.setTransformationMethod(null);
            editor.append(emojiSpannable);
        }
    };

    /**
     * PostSender's callback: it re-enables send and dismisses the progress dialog whatever the
     * outcome.
     */
    @Override
    public void onPostFinished(int status, boolean result, int requestId, ItemData responseData) {
        submitButton.setEnabled(true);
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }

        if (result) {
            Intent returnIntent = new Intent();
            // The returned text is URI-decoded before going back, so for example %20 becomes a
            // space.
            responseData.text = Uri.decode(responseData.text);
            returnIntent.putExtra("itemdata", responseData);
            // Result code 1 with the itemdata extra hands the created item back to the activity
            // that started this one.
            setResult(1, returnIntent);
            if (titleRequired) {
                AppPrefs.getInstance().markForumPostCreated(true);
            }
            finish();
        } else {
            // On failure the screen stays open with the draft intact, so the user can retry.
            errorContainer.setVisibility(View.VISIBLE);
        }

    }
}
