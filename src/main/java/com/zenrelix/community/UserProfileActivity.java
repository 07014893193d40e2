/*
 * Shows a community user's profile. It reads credentials and the user from the launching intent,
 * themes the header, embeds a community feed fragment for that user and asks CommunityLoader for a
 * post count, which onLoaded writes into the count view. The owner of the profile gets logout,
 * photo change and inline username editing, while other viewers get report and follow buttons.
 * Username changes, follow toggles and other requests are built as ActionRequest objects and run
 * by a CommunityUpdater created with this activity. A picked photo passes through
 * UploadPhotoActivity and back into onActivityResult.
 */
package com.zenrelix.community;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenrelix.common.CommunityUpdater;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.LoginActivity;

import app.feed.ActionRequest;
import app.feed.AppPrefs;
import app.period.ui.ErrorReporter;
import app.feed.KeyboardUtils;
import app.ui.ProgressDialogFragment;
import app.news.DrawableIds;
import app.news.LayoutIds;
import app.news.ResourceIds;
import app.news.StringIds;
import period.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity implements CommunityLoader.ResultListener, CommunityUpdater.ActionListener, PostActionCallback {

    private static final String TAG = "UserProfile";


    /**
     * Copied from the launching intent and forwarded unchanged on every ActionRequest, to the feed
     * fragment, to the upload activity and to the login screen.
     */
    int appId;
    String apiKey;
    String apiSecret;


    Button logoutButton;
    Button changePhotoButton;
    Button reportButton;
    Button followButton;
    TextView countView;
    TextView usernameView;
    EditText usernameEdit;
    ImageButton saveButton;
    ImageView editIcon;
    RelativeLayout headerLayout;
    /**
     * Loaded from the AppPrefs blocked-user list. The follow button's label and onClose's toggle
     * both read it, and onClose writes it back to AppPrefs after each change.
     */
    List<Integer> followedUserIds;

    /**
     * Trimmed text of the last save attempt, kept so onActionResult can apply it once the update
     * reply says success.
     */
    String newUsername;

    ImageView avatarView;
    int userId;
    String username;
    String userThumb;
    /**
     * True when the shown user id equals the logged-in user id from AppPrefs; onCreate uses it to
     * pick the owner controls or the visitor controls.
     */
    boolean isOwnProfile = false;

    /**
     * These two codes let onActivityResult tell a result from the image picker apart from a result
     * from UploadPhotoActivity.
     */
    int pickImageRequestCode = 21331;
    int uploadImageRequestCode = 21332;

    /**
     * Whether the inline editor is open. It is saved and restored across recreation, so an edit in
     * progress survives, for example, a rotation.
     */
    private boolean editingUsername = false;
    /**
     * Group id last passed to setResultGroupId, or -1 when there is none. It is saved in the
     * bundle so that the RESULT_OK result can be set again after recreation.
     */
    private int deletedGroupId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without extras, the method returns before setContentView, so every view field stays null
        // and nothing is shown.
        if (extras == null) {
            return;
        }

        int textColor = AppPrefs.getInstance().getTextColor();
        int primaryColor = AppPrefs.getInstance().getPrimaryColor();

        setContentView(LayoutIds.activity_user_profile);

        appId = extras.getInt("appid");
        apiKey = extras.getString("apikey");
        apiSecret = extras.getString("apisecret");
        userId = extras.getInt("userid");
        username = extras.getString("username");
        userThumb = extras.getString("userthumb");
        isOwnProfile = userId == AppPrefs.getInstance().getUserId();
        followedUserIds = AppPrefs.getInstance().getBlockedUsers();

        RelativeLayout main = findViewById(ResourceIds.main_layout);
        if (main != null) {
            main.setBackgroundColor(primaryColor);
        }

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(ResourceIds.collapsing_toolbar);
        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setContentScrimColor(primaryColor);
        }
        logoutButton = findViewById(ResourceIds.logout_button);
        changePhotoButton = findViewById(ResourceIds.change_photo_button);
        reportButton = findViewById(ResourceIds.report_button);
        followButton = findViewById(ResourceIds.follow_button);
        LinearLayout usernameLayout = findViewById(ResourceIds.username_layout);

        editIcon = findViewById(ResourceIds.edit_username_icon);
        editIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

        saveButton = findViewById(ResourceIds.save_username_button);
        saveButton.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

        ImageButton closeButton = findViewById(ResourceIds.close_button);
        closeButton.setOnClickListener(closeListener);

        avatarView = findViewById(ResourceIds.avatar_image);
        // The avatar is loaded as a bitmap and wrapped in a circular RoundedBitmapDrawable. With
        // DiskCacheStrategy.NONE, Glide keeps nothing on disk for this URL, and a failure while
        // wrapping is only printed.
        Glide.with(this)
                .asBitmap()
                .load(userThumb)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new BitmapImageViewTarget(avatarView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        try {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            avatarView.setImageDrawable(circularBitmapDrawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        headerLayout = findViewById(ResourceIds.header_layout);
        if (headerLayout != null) {
            headerLayout.setBackgroundColor(AppPrefs.getInstance().getBackColor());
        }

        usernameView = findViewById(ResourceIds.username_text);
        usernameView.setText(username);
        usernameView.setTextColor(textColor);


        TextView usernameViewToolbar = findViewById(ResourceIds.toolbar_username_text);
        usernameViewToolbar.setText(username);
        usernameViewToolbar.setTextColor(textColor);


        usernameEdit = findViewById(ResourceIds.username_edit);
        // The edit field's own background drawable is tinted with the accent color and then set
        // back on the field.
        Drawable drawable = usernameEdit.getBackground();
        drawable.setColorFilter(AppPrefs.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        usernameEdit.setBackgroundDrawable(drawable);
        usernameEdit.setTextColor(textColor);

        countView = findViewById(ResourceIds.count_text);

        String id = "" + userId;
        // The feed fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and adding it again would stack a second copy. It is queried by the
        // user id as a string and is placed inside header_layout.
        if (savedInstanceState == null) {
            FragmentManager fManager = getSupportFragmentManager();

            CommunityFragment fra = CommunityFragment.newQueryInstance(-1, "", appId, 0, apiKey, apiSecret, id);

            FragmentTransaction mTrans = fManager.beginTransaction();
            mTrans.add(ResourceIds.header_layout, fra, "blabla");
            mTrans.commitAllowingStateLoss();

        }

        // The owner gets logout, photo change, tap-to-edit on the username and the keyboard's Done
        // action, while the report and follow buttons are hidden.
        if (isOwnProfile) {
            logoutButton.setOnClickListener(clickListener);
            changePhotoButton.setOnClickListener(clickListener);
            reportButton.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            usernameLayout.setOnClickListener(clickListener);
            saveButton.setOnClickListener(clickListener);

            usernameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            usernameEdit.setOnEditorActionListener(editorActionListener);

            // After recreation, the saved username replaces the one from the intent. If editing
            // was active, the editor reopens with the unsaved draft and the cursor at its end;
            // otherwise display mode is forced.
            if (savedInstanceState != null) {
                username = savedInstanceState.getString("username");
                usernameView.setText(username);
                boolean editing = savedInstanceState.getBoolean("editingUsername", false);
                if (editing) {
                    editingUsername = true;
                    usernameView.setVisibility(View.GONE);
                    editIcon.setVisibility(View.GONE);
                    String tempUsername = savedInstanceState.getString("tempUsername");
                    usernameEdit.setText(tempUsername);
                    usernameEdit.setVisibility(View.VISIBLE);
                    usernameEdit.requestFocus();
                    usernameEdit.setSelection(usernameEdit.getText().length());
                    saveButton.setVisibility(View.VISIBLE);
                } else {
                    usernameEdit.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    usernameView.setVisibility(View.VISIBLE);
                    editIcon.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // Visitors see report and follow. The follow label reads unfollow when the user id is
            // already in followedUserIds, and the large username is hidden so only the toolbar
            // copy shows.
            logoutButton.setVisibility(View.GONE);
            changePhotoButton.setVisibility(View.GONE);
            reportButton.setOnClickListener(clickListener);
            reportButton.setVisibility(View.VISIBLE);

            if (followedUserIds.contains(userId)) {
                followButton.setText(StringIds.unfollow);
            } else {
                followButton.setText(StringIds.follow);
            }
            followButton.setOnClickListener(clickListener);
            followButton.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.GONE);
            usernameView.setVisibility(View.GONE);
            usernameViewToolbar.setVisibility(View.VISIBLE);
        }

        Drawable closeDrawable = getResources().getDrawable(DrawableIds.ic_close);
        closeDrawable.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        closeButton.setImageDrawable(closeDrawable);


        // The post count request runs on every create, recreation included.
        loadUserGroups();

        // A fresh start reports RESULT_CANCELED until setResultGroupId is called. On recreation, a
        // saved group id other than -1 is set as the result again.
        if (savedInstanceState != null) {
           deletedGroupId = savedInstanceState.getInt("deletedPostGroupId", -1);
           if (deletedGroupId != -1) {
               setResultGroupId(deletedGroupId);
           }
        } else {
            setResult(RESULT_CANCELED);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both onPause and onResume touch the current user only when AppPrefs has one, so with no user
     * set both calls are skipped.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().markActive();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().showLockIfNeeded(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("username", username);
        outState.putBoolean("editingUsername", editingUsername);
        // The draft is stored trimmed. A blank draft is stored as an empty string, and onCreate
        // puts that back into the editor.
        if (editingUsername) {
            String temp = usernameEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(temp)) {
                outState.putString("tempUsername", temp);
            } else {
                outState.putString("tempUsername", "");
            }
        }
        // Always written, so a -1 value round-trips as meaning that no result group is set.
        outState.putInt("deletedPostGroupId", deletedGroupId);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logout is passed the application context, and then this screen closes.
            if (v.getId() == ResourceIds.logout_button) {
                LoginActivity.logOut2(getApplicationContext());
                finish();

            } else if (v.getId() == ResourceIds.change_photo_button) {
                // On API 23 and above, the chooser from createImagePickerIntent is used. Below
                // that, an ACTION_OPEN_DOCUMENT request for openable images is sent, and a failure
                // to launch it is logged and reported instead of crashing.
                if (Build.VERSION.SDK_INT >= 23) {
                    Intent intent = createImagePickerIntent(UserProfileActivity.this);
                    startActivityForResult(intent, pickImageRequestCode);
                } else if (Build.VERSION.SDK_INT < 23) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");

                    try {
                        startActivityForResult(intent, pickImageRequestCode);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                        ErrorReporter.report(e);
                    }

                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, pickImageRequestCode);
                }

            } else if (v.getId() == ResourceIds.username_layout) {
                // Tapping the username swaps the label for the editor, prefilled with the current
                // name and with the cursor at its end. The keyboard is shown explicitly only in
                // portrait orientation.
                usernameView.setVisibility(View.GONE);
                editIcon.setVisibility(View.GONE);
                usernameEdit.setText(username);
                usernameEdit.setVisibility(View.VISIBLE);
                usernameEdit.requestFocus();
                usernameEdit.setSelection(usernameEdit.getText().length());
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    KeyboardUtils.showKeyboard(UserProfileActivity.this, usernameEdit);
                }
                saveButton.setVisibility(View.VISIBLE);
                editingUsername = true;
            } else if (v.getId() == ResourceIds.save_username_button) {
                saveUsername();
            } else if (v.getId() == ResourceIds.report_button) {
                showReportOrBlockDialog(true);
            } else if (v.getId() == ResourceIds.follow_button) {
                // For a user already in followedUserIds, the toggle runs at once through onClose.
                // Otherwise the ReportDialogFragment is shown first, in non-report mode.
                if (followedUserIds.contains(userId)) {
                    onClose();
                } else {
                    showReportOrBlockDialog(false);
                }
            }
        }
    };


    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    /**
     * Routes the keyboard's Done action, which onCreate enables only for the owner, to
     * saveUsername; any other action is left unhandled.
     */
    TextView.OnEditorActionListener editorActionListener = this::onEditorAction;


    /**
     * Query and create the {@link Intent}s to be used to compose an image attachment.
     */
    public static List<Intent> queryImageIntents(PackageManager packageManager, String intentAction, boolean includeDocuments) {
        List<Intent> intents = new ArrayList<>();
        // ACTION_GET_CONTENT gets a bare intent, while any other action targets the external
        // images collection. In both cases the type is limited to images.
        Intent intent = Intent.ACTION_GET_CONTENT == intentAction
                ? new Intent(intentAction)
                : new Intent(intentAction, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        // Makes one explicit copy per resolving activity, pinned by both component and package, so
        // the list can serve as chooser initial intents.
        for (ResolveInfo info : infos) {
            Intent target = new Intent(intent);
            target.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            target.setPackage(info.activityInfo.packageName);
            intents.add(target);
        }
        // When documents are excluded, the first entry whose class is the system documents UI
        // activity is dropped, so at most one entry is removed.
        if (!includeDocuments) {
            Intent documentRemove = null;
            for (Intent i:intents) {
                if (i.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    documentRemove = i;
                    break;
                }
            }
            if (documentRemove != null) {
                intents.remove(documentRemove);
            }
        }
        return intents;
    }

    /**
     * Get a chooser intent for picking an image from the gallery/documents.
     */
    public static Intent createImagePickerIntent(Context context) {
        // Excludes the documents UI entry and takes the chooser title from the select_picture
        // string.
        return createChooserIntent(context, context.getString(StringIds.select_picture), false, false);
    }

    /**
     * Collects the ACTION_GET_CONTENT handlers and falls back to ACTION_PICK handlers only when
     * there are none. The last intent becomes the chooser's main target, and the rest go in
     * EXTRA_INITIAL_INTENTS. For apps A, B and C, the chooser wraps C and lists A and B; with no
     * handlers, it wraps an empty Intent with an empty array.
     */
    public static Intent createChooserIntent(Context context, CharSequence chooserTitle, boolean includeDocuments, boolean includeCamera) {
        List<Intent> cameraAppIntents = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();

        // collect all requested intents
        List<Intent> intents = queryImageIntents(packageManager, Intent.ACTION_GET_CONTENT, includeDocuments);
        List<Intent> galleryAppIntent = intents.size() == 0
                ? queryImageIntents(packageManager, Intent.ACTION_PICK, includeDocuments)
                : intents;
        cameraAppIntents.addAll(galleryAppIntent);

        // remove main intent from gallery apps list
        Intent mainIntent;
        if (cameraAppIntents.isEmpty()) {
            mainIntent = new Intent();
        } else {
            mainIntent = cameraAppIntents.get(cameraAppIntents.size() - 1);
            cameraAppIntents.remove(cameraAppIntents.size() - 1);
        }

        // Create a chooser from the main gallery intent
        Intent chooserIntent = Intent.createChooser(mainIntent, chooserTitle);

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraAppIntents.toArray(new Parcelable[cameraAppIntents.size()]));
        return chooserIntent;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the picker or from the upload screen marks the current user active, as
        // onPause does.
        if (AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().markActive();
        }

        // A picked image's URI is handed to UploadPhotoActivity as a string, together with the
        // credentials, and the outcome comes back under uploadImageRequestCode.
        if ((requestCode==pickImageRequestCode) && (resultCode == RESULT_OK)) {
            if (data != null) {

                Intent intent = new Intent(this, UploadPhotoActivity.class);
                intent.putExtra("apikey", apiKey);
                intent.putExtra("apisecret", apiSecret);
                intent.putExtra("appid", appId);
                intent.putExtra("imagedata", data.getData().toString());
                startActivityForResult(intent, uploadImageRequestCode);
            }
        } else if ((requestCode==uploadImageRequestCode) && (resultCode == 1)) {
            String data1 = data.getStringExtra("url");
            try {
                JSONObject obj = new JSONObject(data1);
                String photoUrl = obj.getString("fullpath");
                AppPrefs.getInstance().setUserPhoto(photoUrl);
                Glide.with(this)
                        .asBitmap()
                        .load(photoUrl)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(new BitmapImageViewTarget(avatarView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                try {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    avatarView.setImageDrawable(circularBitmapDrawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            } catch (JSONException e) {
                Log.e(TAG, "json parsing", e);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // While both the editor and the save button are on screen, back cancels the edit and
        // restores the saved name instead of closing the activity.
        if ((usernameEdit != null) && (usernameEdit.isShown()) && (saveButton != null) && (saveButton.isShown())) {
            usernameEdit.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            usernameView.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.VISIBLE);
            usernameEdit.setText(username);
            editingUsername = false;
        } else {
            super.onBackPressed();
        }

    }


    /**
     * An empty name, or one equal to the current name ignoring case, just closes the editor
     * without a request. A valid name shows a progress dialog and sends the update, while an
     * invalid one shows a toast and closes the editor.
     */
    private void saveUsername() {
        newUsername = usernameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newUsername) || newUsername.equalsIgnoreCase(username)) {
            showUsernameView();
            return;
        }
        if (isUsernameValid()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Showing the dialog can throw IllegalStateException once state is saved; in that case
            // the request is still sent, just without the dialog.
            try {
                ProgressDialogFragment dialogFragment = ProgressDialogFragment.newInstance(
                        0,
                        StringIds.updating_username,
                        false);
                dialogFragment.show(fragmentManager, "updateUsernameProgress");
            } catch (IllegalStateException stateEx) {

            }
            requestUsernameChange(newUsername);
        } else {
            showToast(StringIds.invalid_username, Toast.LENGTH_SHORT);
            showUsernameView();
        }
    }

    /**
     * A name needs at least 3 characters and must not start with - or _. Each non-blank,
     * space-separated token, after one trailing dot is dropped, must be runs of ASCII letters,
     * digits, underscores or hyphens joined by single dots. So john.doe. and john doe pass, a..b
     * fails because it has an empty group between the dots, and abc . fails because stripping the
     * dot leaves nothing.
     */
    private boolean isUsernameValid() {
        if (newUsername.length() < 3 || newUsername.startsWith("-") || newUsername.startsWith("_")) {
            return false;
        }

        Pattern pattern = Pattern.compile("^([\\w-]+(?:\\.[\\w-]+)*)$");

        boolean valid = true;
        // Splitting on single spaces gives empty tokens for doubled spaces, and the blank check
        // below skips those.
        String[] tokens = newUsername.split(" ");
        for (String name:tokens) {
            if (name != null) {
                String str = name;
                if (!str.trim().isEmpty()) {
                    if (str.endsWith(".")) {
                        str = str.substring(0, str.length()-1);
                    }
                    Matcher matcher = pattern.matcher(str);
                    if (!matcher.find()) {
                        valid = false;
                        break;
                    }
                }
            }
        }

        return valid;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            saveUsername();
            return true;
        }
        return false;
    }

    /**
     * Sends a REPORT_USER action for the shown user through a new CommunityUpdater; onRefresh
     * calls it.
     */
    private void requestUserInfo() {
        ActionRequest cr = new ActionRequest();
        cr.action = ActionRequest.REPORT_USER;
        cr.apiKey = apiKey;
        cr.apiSecret = apiSecret;
        cr.appId = appId;
        cr.userId = userId;
        CommunityUpdater updater = new CommunityUpdater(this, this, null);
        updater.runAction(cr);
    }

    private void showReportOrBlockDialog(boolean isReport) {

        // A user id of 0 or less in AppPrefs counts as not logged in, so the login screen opens
        // instead of the dialog.
        if (AppPrefs.getInstance().getUserId() <= 0) {
            openLogin();
            return;
        }

        // If a dialog with this tag is already attached, nothing new is shown, so repeated taps
        // cannot stack a second dialog.
        final ReportDialogFragment existingFragment = (ReportDialogFragment) getSupportFragmentManager().findFragmentByTag("UserReportOrBlockFragment");
        if (existingFragment == null) {
            try {
                ReportDialogFragment.newInstance(isReport, username).show(getSupportFragmentManager(), "UserReportOrBlockFragment");
            } catch (Exception e) {
                Log.e(TAG, "showReportOrBlockDialog err", e);
                ErrorReporter.report(e);
            }
        }
    }

    private void showToast(int textResId, int toastTime) {
        Toast toast = Toast.makeText(this, textResId, toastTime);
        toast.show();
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("apikey", apiKey);
        intent.putExtra("apisecret", apiSecret);
        // The login screen receives the app id under the applicationid key, unlike the appid key
        // used elsewhere in this class.
        intent.putExtra("applicationid", appId);
        startActivity(intent);
    }

    /**
     * Returns the screen to display mode: it hides the keyboard and the editor, shows the label
     * and icon, and clears editingUsername. The edit text itself is not reset.
     */
    private void showUsernameView() {
        KeyboardUtils.hideKeyboard(UserProfileActivity.this, usernameEdit);
        usernameEdit.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        usernameView.setVisibility(View.VISIBLE);
        editIcon.setVisibility(View.VISIBLE);
        editingUsername = false;
    }

    /**
     * Sends BLOCK_USER for the shown user; onClose calls this when it adds the id to
     * followedUserIds.
     */
    private void followUser() {
        ActionRequest cr = new ActionRequest();
        cr.action = ActionRequest.BLOCK_USER;
        cr.apiKey = apiKey;
        cr.apiSecret = apiSecret;
        cr.appId = appId;
        cr.userId = userId;
        CommunityUpdater updater = new CommunityUpdater(this, this, null);
        updater.runAction(cr);
    }

    /**
     * Sends UNBLOCK_USER for the shown user; onClose calls this when it removes the id.
     */
    private void unfollowUser() {
        ActionRequest cr = new ActionRequest();
        cr.action = ActionRequest.UNBLOCK_USER;
        cr.apiKey = apiKey;
        cr.apiSecret = apiSecret;
        cr.appId = appId;
        cr.userId = userId;
        CommunityUpdater updater = new CommunityUpdater(this, this, null);
        updater.runAction(cr);
    }

    /**
     * The new name travels in displayName along with the usual credentials and user id, and
     * onActionResult handles the reply under UPDATE_USERNAME.
     */
    private void requestUsernameChange(String newUsername) {
        ActionRequest cr = new ActionRequest();
        cr.action = ActionRequest.UPDATE_USERNAME;
        cr.apiKey = apiKey;
        cr.apiSecret = apiSecret;
        cr.appId = appId;
        cr.userId = userId;
        cr.displayName = newUsername;
        CommunityUpdater updater = new CommunityUpdater(this, this, null);
        updater.runAction(cr);
    }

    /**
     * Asks CommunityLoader for the POST_COUNT of the shown user; onLoaded turns the total into the
     * count text.
     */
    public void loadUserGroups() {

        ActionRequest cr = new ActionRequest();
        cr.apiKey= apiKey;
        cr.apiSecret=apiSecret;
        cr.appId=appId;
        cr.userId=userId;

        cr.action = ActionRequest.POST_COUNT;
        CommunityLoader loader = new CommunityLoader(this, this);
        loader.load(cr);
    }

    /**
     * Sets RESULT_OK with the id under groupid and remembers it, so the result is saved and
     * applied again after recreation.
     */
    public void setResultGroupId(int groupId) {
        Intent result = new Intent();
        result.putExtra("groupid", groupId);
        setResult(RESULT_OK, result);
        deletedGroupId = groupId;
    }

    @Override
    public void onLoaded(int action, boolean success, int totalCount, ArrayList<ItemData> data, Groups fullDataSet) {
        // Only totalCount is used. Exactly 1 picks the singular format, and any other value, 0
        // included, picks the plural; for example, 5 formats post_count_plural with 5.
        String countText;
        if (totalCount == 1) {
            countText = String.format(getResources().getString(StringIds.post_count_single), totalCount);
        } else {
            countText = String.format(getResources().getString(StringIds.post_count_plural), totalCount);
        }
        countView.setText(countText);
    }

    /**
     * Runs requestUserInfo again and then shows the profile_refreshed toast.
     */
    @Override
    public void onRefresh() {
        requestUserInfo();
        ToastHelper.showShortToast(this, StringIds.profile_refreshed);
    }

    @Override
    public void onActionResult(int i, boolean success, int operationCode, String updatedName, ArrayList<ItemData> updatedImages) {
        // Only username updates are handled here. The progress dialog is found by tag and
        // dismissed with state loss allowed, so it closes even when the reply arrives after state
        // is saved.
        if (i == ActionRequest.UPDATE_USERNAME) {

            final Fragment existingFragment = getSupportFragmentManager().findFragmentByTag("updateUsernameProgress");
            if (existingFragment != null) {
                if ((existingFragment != null) && (existingFragment instanceof ProgressDialogFragment)) {
                    ProgressDialogFragment pDFragment = (ProgressDialogFragment) existingFragment;
                    pDFragment.dismissAllowingStateLoss();
                }
            }
            // On success, the reply string decides the outcome: success applies newUsername to the
            // label, the field and AppPrefs; usernameTaken or any other string shows a toast; null
            // changes nothing. A failed request shows request_failed. Whatever the outcome, the
            // editor then closes.
            if (success) {
                if (updatedName != null) {
                    if (updatedName.equals("success")) {
                        usernameView.setText(newUsername);
                        username = newUsername;
                        AppPrefs.getInstance().setUserName(newUsername);
                    } else if (updatedName.equals("usernameTaken")) {
                        showToast(StringIds.username_taken, Toast.LENGTH_SHORT);
                    } else {
                        showToast(StringIds.invalid_username, Toast.LENGTH_SHORT);
                    }
                }

            } else {
                ToastHelper.showShortToast(this, StringIds.request_failed);

            }
            showUsernameView();
        }

    }

    @Override
    public void onClose() {
        // Toggles the follow state. An absent id sends BLOCK_USER, relabels the button to
        // unfollow, adds the id and saves the list. A present id sends UNBLOCK_USER, relabels the
        // button to follow, removes the id and saves the list.
        if (!followedUserIds.contains(userId)) {
            followUser();
            followButton.setText(StringIds.unfollow);
            followedUserIds.add(userId);
            AppPrefs.getInstance().setBlockedUsers(followedUserIds);
            ToastHelper.showShortToast(this, StringIds.user_followed);
        } else {
            unfollowUser();
            followButton.setText(StringIds.follow);
            // Integer.valueOf makes remove drop the matching value, because remove(int) would
            // treat userId as a list index.
            followedUserIds.remove(Integer.valueOf(userId));
            AppPrefs.getInstance().setBlockedUsers(followedUserIds);
            ToastHelper.showShortToast(this, StringIds.user_unfollowed);
        }

    }
}
