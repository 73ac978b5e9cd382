/*
 * Edits a name held to a cap of 30 bytes in GBK encoding and returns it to the caller as the
 * "name" result extra. The starting name comes from the intent and is placed in the field, and
 * every later edit passes through nameWatcher, which trims characters until the byte cap holds.
 * The done button runs onRight, which rejects names that are too short or blank. When isProfile is
 * set it also sends the name as a friend memo, then finishes with RESULT_OK without waiting for
 * that request.
 */
package com.zenbezo.minishare.ui.activity.preference.profile;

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

import app.event.job.AppHelper;
import user.account.UserProfile;
import app.friend.FriendManager;
import app.core.main.module.net.callback.ResponseCallback2;
import app.text.StringUtils2;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import app.net.HttpError;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class NameChangeActivity extends BaseActivity {

    
    public String userId;
    public EditText nameEditText;
    public TitleView titleView;
    public LinearLayout containerLayout;
    /**
     * Set from the "isprofile" extra. Only when it is true does onRight send the memo request and
     * update the friend record.
     */
    public boolean isProfile = false;
    public static final int DEFAULT_FLAG = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_name_change;
    }

    @Override
    public void initView() {
        titleView = findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);
        titleView.setRightButtonText(R.string.done);
        nameEditText = findViewById(R.id.name_text);
        // Returning false lets the EditText still handle the touch. The listener only makes the
        // cursor visible again after a container click hid it.
        nameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    nameEditText.setCursorVisible(true);
                }
                return false;
            }
        });
        containerLayout = findViewById(R.id.name_change_contain);
        containerLayout.setOnClickListener(this);
    }
    
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.name_change_contain){
            setVisibleOrDissEdit(v);
        }
    }

    /**
     * Hides the soft keyboard for v's window and hides the cursor, leaving the text and focus as
     * they are.
     */
    private void setVisibleOrDissEdit(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), DEFAULT_FLAG);
        nameEditText.setCursorVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        userId = intent.getStringExtra("userid");
        isProfile = intent.getBooleanExtra("isprofile", false);
        // In GBK an ASCII character takes one byte and a Chinese character two, so 30 bytes hold
        // 30 Latin letters but only 15 Chinese characters. Cutting to 30 characters alone can
        // still exceed the cap, which the watcher then trims when setText runs below.
        if (name.getBytes(Charset.forName("GBK")).length > 30) {
            name = name.substring(0, Math.min(30, name.length()));
            nameEditText.setText(name);
        }
        // The watcher is attached before setText so the starting name also goes through the byte
        // trimming.
        nameEditText.addTextChangedListener(this.nameWatcher);
        nameEditText.setText(name);
    }
    
    public TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        
        }
        
        public int selectionStart;
        public int selectionEnd;
        
        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = nameEditText.getSelectionStart();
            selectionEnd = nameEditText.getSelectionEnd();
            
            // The watcher is removed while it edits and resets the text. Otherwise setText below
            // would call afterTextChanged again from inside itself.
            nameEditText.removeTextChangedListener(this);
            if (!TextUtils.isEmpty(nameEditText.getText())) {
                // 字符名称处理
                nameEditText.getText().toString().trim();
                
                // Each pass deletes the character before the cursor and moves the cursor back one
                // place. Example: 29 bytes of ASCII plus one typed Chinese character, with the
                // cursor at the end, makes 31 bytes. That last character is deleted and the text
                // is back to 29 bytes.
                while (s.toString().getBytes(Charset.forName("GBK")).length > 30) {
                    // With the cursor at the start there is nothing before it, so trimming
                    // switches to the end of the text.
                    if (selectionStart <= 0) {
                        selectionStart = s.length();
                        selectionEnd = s.length();
                    }
                    s.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                }
            }
            nameEditText.setText(s);
            // The cursor returns to where the last deletion happened, or to its old place when
            // nothing was cut.
            nameEditText.setSelection(selectionStart);
            nameEditText.addTextChangedListener(this);
        }
    };
    @Override
    public void onLeft() {
        super.onBackPressed();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        nameEditText.setFocusable(false);//不让EditText获得焦点
        nameEditText.setFocusableInTouchMode(true);// 在调用setFocusable后EditText不可编辑，添加这句后可编辑
        nameEditText.requestFocus();
        // The cursor moves after the last character so that editing continues at the end of the
        // existing text.
        int length = nameEditText.length();
        if (length > 0) {
            nameEditText.setSelection(length);
        }
    }
    
    @Override
    public void onRight() {
        super.onRight();
        String name = nameEditText.getText().toString();
        // This check counts characters, not GBK bytes. A name of two spaces passes it and is
        // caught by the blank check below.
        if (name.length() < 2) {
            VersionUtil.showToastRes(R.string.nickname_length_tooshort);
            return;
        }
        
        if (name.trim().length() < 1) {
            VersionUtil.showToastRes(R.string.preference_rename_invalid);
            return;
        }
        
        setVisibleOrDissEdit(nameEditText);
        String newName = nameEditText.getText().toString();
        // The memo request is asynchronous, so its callbacks may arrive after this activity has
        // already finished below.
        if (isProfile) {
            AppHelper.postRequestCallback("https://api.service.example/v3/users/friends/memo",
    
                    getDataObj(userId, name), new ResponseCallback2<String>() {
                        @Override
                        public void onError(HttpError call, Exception e, int id) {
                            VersionUtil.showToastRes(R.string.user_center_save_failed);
                        }
        
                        @Override
                        public void onSuccess(String response, int id) {
                            FriendManager friendManager = FriendManager.getInstance();
                            String friendId = userId;
                            String alias = newName;
                            if (alias == null) {
                                alias = "";
                            }
                            // The alias is written both to the cached profile, when one is cached,
                            // and to the remakename column of the friend row with a matching
                            // userid.
                            UserProfile profile = ProfileManager.getCachedProfile(friendId);
                            if (profile != null) {
                                profile.alias = alias;
                            }
                            SQLiteOpenHelper dbHelper = friendManager.dbHelper;
                            try {
                                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("remakename", alias);
                                writableDatabase.update("friend", values, "userid=?", new String[]{friendId});
                            } catch (Exception e) {
                                StringUtils2.logError("remakeError:", e);
                            }
                        }
                    });
        }
        // RESULT_OK (-1) and the edited name are returned whether or not a memo request was sent.
        Intent intent = new Intent();
        intent.putExtra("name", newName);
        setResult(-1, intent);
        onBackPressed();
    }
    
    /**
     * Builds the memo body with key "u" for the user id and "m" for the memo text. A JSONException
     * is printed, and the object is returned with whatever was put before it.
     */
    private JSONObject getDataObj(String userId, String memo) {
        JSONObject o = new JSONObject();
    
        try {
            o.put("u", userId);
            o.put("m", memo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    
        return o;
    }
}
