/*
 * Screen for editing a display name that caps the text at 30 bytes in GBK encoding, both for the
 * name passed in and for every edit. The start name comes from the "name" extra. The done button
 * validates the name, posts it as a friend memo when the isprofile extra is true, and returns it
 * to the caller as the "name" result extra. A successful memo response updates the cached
 * profile's remark name and the friend table row for the given user id. Touching the field shows
 * the cursor, and tapping the surrounding container hides the keyboard and the cursor.
 */
package com.zenbezo.minishare.ui.activity.preference.avater;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import user.account.UserProfile;
import app.common.CommonUtils;
import app.friend.FriendManager;
import com.app.main.logic.http.callback.StringCallback;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import h.e_2;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class NameChangeActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate; EXTRA_IS_PROFILE decides whether done also sends a memo
     * request for EXTRA_USER_ID.
     */
    public static String EXTRA_IS_PROFILE = "isprofile";
    public static String EXTRA_USER_ID = "userid";
    public LinearLayout nameChangeContainer;
    public TitleView titleView;
    public EditText nameEditText;
    public String userId;
    public boolean isProfile = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_name_change;
    }

    @Override
    public void initView() {
        titleView = (TitleView) findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);
        titleView.setRightButtonText(R.string.done);
        nameEditText = (EditText) findViewById(R.id.name_text);
        nameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    nameEditText.setCursorVisible(true);
                }
                return false;
            }
        });
        nameChangeContainer = (LinearLayout) findViewById(R.id.name_change_contain);
        nameChangeContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.name_change_contain:
                setVisibleOrDissEdit(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        userId = intent.getStringExtra(EXTRA_USER_ID);
        isProfile = intent.getBooleanExtra(EXTRA_IS_PROFILE, false);
        // Truncates to at most 30 GBK bytes, first to 30 characters and then one character at a
        // time. E.g. 20 two-byte Chinese characters (40 bytes) stay at 20 characters after the
        // first cut, and the loop then drops five, leaving 15 characters and 30 bytes.
        if (name.getBytes(Charset.forName("GBK")).length > 30) {
            name = name.substring(0, Math.min(30, name.length()));
            while (name.getBytes(Charset.forName("GBK")).length > 30) {
                name = name.substring(0, name.length() - 1);
            }
            nameEditText.setText(name);
        }
        // The watcher is attached before the final setText, so the initial text also passes
        // through its byte limit.
        nameEditText.addTextChangedListener(nameWatcher);
        nameEditText.setText(name);
    }

    /**
     * Enforces the same 30-byte GBK limit while typing, deleting characters just before the cursor
     * until the text fits.
     */
    public TextWatcher nameWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;
        private int maxBytes = 30;

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = nameEditText.getSelectionStart();
            selectionEnd = nameEditText.getSelectionEnd();
            // Detached while the text is edited, so the setText below does not call this watcher
            // again recursively.
            nameEditText.removeTextChangedListener(nameWatcher);
            if (!TextUtils.isEmpty(nameEditText.getText())) {
                String nameText = nameEditText.getText().toString().trim();
                // E.g. with 15 two-byte characters present (30 bytes), typing a 16th makes 32
                // bytes. One character before the cursor is removed and the cursor moves back by
                // one, which returns the text to 30 bytes. One-byte characters add 1 byte each, so
                // up to 30 of them fit.
                while (s.toString().getBytes(Charset.forName("GBK")).length > maxBytes) {
                    s.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                }
            }
            nameEditText.setText(s);
            // Puts the cursor back where the last deletion left it, because setText resets the
            // selection.
            nameEditText.setSelection(selectionStart);
            nameEditText.addTextChangedListener(nameWatcher);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Hides the soft keyboard for the given view's window and hides the cursor; the cursor
     * reappears on the next touch down.
     */
    private void setVisibleOrDissEdit(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        nameEditText.setCursorVisible(false);
    }

    @Override
    public void onLeft() {
        super.onBackPressed();
    }

    @Override
    public void onRight() {
        super.onRight();
        String text = nameEditText.getText().toString();
        // Two checks run in order: fewer than two characters fails first, then whitespace-only
        // text. E.g. two spaces pass the length check but fail the trim check.
        if (text.length() < 2) {
            CommonUtils.showToast(R.string.nickname_length_tooshort);
            return;
        }

        if (text.trim().length() < 1) {
            CommonUtils.showToast(R.string.preference_rename_invalid);
            return;
        }

        // 键盘收起,光标隐藏
        setVisibleOrDissEdit(nameEditText);
        final String newName = nameEditText.getText().toString();
        // Only the profile path calls the server. In both paths the result is set and the screen
        // closed right away, without waiting for the response.
        if (isProfile) {
            final String finalText = text;
            StringCallback callback = new StringCallback() {
                @Override
                public void onResponse(Object requestResult, int tag) {
                    String friendId = (String) requestResult;
                    FriendManager friendManager = FriendManager.getInstance();
                    String friendUserId = userId;
                    String remarkName = newName;
                    if (remarkName == null) {
                        remarkName = "";
                    }
                    UserProfile profile = ProfileManager.getProfile(friendUserId);
                    if (profile != null) {
                        profile.remarkName = remarkName;
                    }
                    SQLiteOpenHelper helper = friendManager.dbHelper;
                    try {
                        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("remakename", remarkName);
                        writableDatabase.update("friend", values, "userid=?", new String[]{friendUserId});
                    } catch (Exception e) {
                        String message = "remakeError:" + e;
                    }
                }

                @Override
                public void onError(e_2 call, Exception e, int tag) {
                    CommonUtils.showToast(R.string.user_center_save_failed);
                }
            };
            JSONObject object = new JSONObject();
            try {
                // Request body: "u" is the target user id and "m" is the new memo text.
                object.put("u", userId);
                object.put("m", finalText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommonUtils.post("https://api.service.example/v3/users/friends/memo", object, callback);
        }
        Intent intent = new Intent();
        intent.putExtra("name", newName);
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setFocusableInTouchMode(true) also makes the view focusable again, so the field takes
        // focus and the cursor moves to the end of any existing text.
        nameEditText.setFocusable(false);
        nameEditText.setFocusableInTouchMode(true);
        nameEditText.requestFocus();
        if (nameEditText.length() > 0) {
            nameEditText.setSelection(nameEditText.length());
        }
    }
}
