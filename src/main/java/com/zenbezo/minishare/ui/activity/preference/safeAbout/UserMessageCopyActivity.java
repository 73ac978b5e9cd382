/*
 * Serves two account flows on one screen, chosen by the arg_is_copy extra. In backup mode it asks
 * for a password, posts it with the device uid and the user's uuid, and stores the returned code
 * and password in the "saved" preferences. Once a code is stored, reopening the screen shows that
 * code and password instead of the form. In restore mode it posts a code and password; on success
 * it adopts the returned uuid and wipes the local login state, chats, friends, devices, circles
 * and counter. initView must run before initData, which reads the preferences and views that
 * initView sets.
 */
package com.zenbezo.minishare.ui.activity.preference.safeAbout;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.app.core.net.api.ApiUrls;
import app.base.lib.user.UserManager;
import com.app.core.util.LoginState;
import com.app.core.util.UidStore;
import com.app.main.base.AppGlobals;
import com.app.main.logic.chat.ChatManager;
import app.circle.db.CircleDbHelper;
import app.common.CommonUtils;
import com.app.main.logic.count.CountManager;
import app.device.DeviceManager;
import app.friend.FriendManager;
import com.app.main.logic.http.callback.JsonCallback;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.application.DmApplication;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.stringsview.DmButton;
import com.zenbezo.minishare.ui.view.stringsview.DmEditText;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import h.e_2;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageCopyActivity extends BaseActivity {
    public TitleView titleView;
    public DmButton ensureButton;
    public DmTextView copyDescribeView;
    public LinearLayout copyLayout;
    public DmTextView ensureDetailsView;
    public DmTextView passwordView;
    public DmTextView codeView;
    public DmEditText copyPasswordEdit;
    public DmEditText restoreCodeEdit;
    /**
     * Backed by the private "saved" file; holds the "code" and "password" from the last successful
     * backup.
     */
    public SharedPreferences preferences;

    /**
     * Set from the arg_is_copy extra in initData; decides which request the ensure button sends.
     */
    public boolean isCopy ;

    @Override
    public int getLayoutId() {
        return R.layout.user_message_copy_activity;
    }

    @Override
    public void initView() {
        super.initView();
        preferences = AppGlobals.context.getSharedPreferences("saved",
                Context.MODE_PRIVATE);
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setOnTitleViewListener(this);
        ensureButton = (DmButton) findViewById(R.id.btn_user_copy_ensure);
        ensureButton.setBackgroundResource(R.drawable.btn_circle_selector);
        ensureButton.setPadding(30, 20, 30, 20);
        ensureButton.setOnClickListener(this);
        copyDescribeView = (DmTextView) findViewById(R.id.copy_describe);
        codeView = (DmTextView) findViewById(R.id.tv_name);
        copyLayout = (LinearLayout) findViewById(R.id.ll_copy);
        ensureDetailsView = (DmTextView) findViewById(R.id.tv_ensure_details);
        passwordView= (DmTextView) findViewById(R.id.tv_password);
        copyPasswordEdit = (DmEditText) findViewById(R.id.copy_password);
        restoreCodeEdit = (DmEditText) findViewById(R.id.restore_code);

    }

    @Override
    public void initData() {
        super.initData();
        Bundle data = getIntent().getExtras();
        isCopy = data.getBoolean("arg_is_copy");

        if (isCopy) {
            // A stored code means a backup already succeeded. The result is shown directly, and
            // with the ensure button hidden no new backup can be started from this screen.
            if (preferences != null && preferences.getString("code", null) != null) {
                titleView.setLeftTitle(R.string.user_copy_title_left);
                showCopyResult();
            } else {
                titleView.setLeftTitle(R.string.user_copy_title_left);
                showCopyStartLayout();
            }
        } else {
            titleView.setLeftTitle(R.string.user_restore_title_left);
            showRestoreLayout();
        }
    }


    /**
     * Shows the stored code and password read from preferences and hides the password entry, the
     * details text and the button, so the screen becomes read-only.
     */
    public final void showCopyResult() {
        copyDescribeView.setText(R.string.user_copy_describe);
        copyLayout.setVisibility(View.VISIBLE);
        codeView.setText(preferences.getString("code", null));
        copyPasswordEdit.setVisibility(View.GONE);
        passwordView.setVisibility(View.VISIBLE);
        passwordView.setText(preferences.getString("password", null));

        ensureDetailsView.setVisibility(View.GONE);

        ensureButton.setVisibility(View.GONE);
    }

    /**
     * Initial backup form: the password entry, details text and ensure button are visible and the
     * result block is hidden.
     */
    private void showCopyStartLayout() {
        copyDescribeView.setText(R.string.get_user_copy_describe);
        copyLayout.setVisibility(View.GONE);
        copyPasswordEdit.setVisibility(View.VISIBLE);
        passwordView.setVisibility(View.GONE);

        ensureDetailsView.setVisibility(View.VISIBLE);

        ensureButton.setVisibility(View.VISIBLE);

    }
    /**
     * The restore form reuses the copy block and the password entry for input, adds the code entry
     * and relabels the ensure button.
     */
    private void showRestoreLayout() {
        copyLayout.setVisibility(View.VISIBLE);
        restoreCodeEdit.setVisibility(View.VISIBLE);
        copyDescribeView.setVisibility(View.GONE);

        ensureDetailsView.setVisibility(View.GONE);

        ensureButton.setText(R.string.user_restore_ensure);
        ensureButton.setVisibility(View.VISIBLE);

        passwordView.setVisibility(View.GONE);
        copyPasswordEdit.setVisibility(View.VISIBLE);
    }



    @Override
    public void onLeft() {
        super.onLeft();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.btn_user_copy_ensure){
            if (isCopy) {
                final String password = copyPasswordEdit.getText().toString();
                // A backup needs at least six characters; e.g. "12345" only shows a toast and
                // sends nothing.
                if (password.length() < 6) {
                    CommonUtils.showToast(R.string.user_copy_password_size_short);
                } else {
                    final String uid = UidStore.getUid(AppGlobals.context,false,null);;
                    final String uuid = UserManager.getInstance().getUuid();
                    JsonCallback httpBack = new JsonCallback() {
                        @Override
                        public void onResponse(Object requestResult, int tag) {
                            JSONObject jsonObject = (JSONObject) requestResult;
                            // A null body leaves everything unchanged. Otherwise the layout
                            // switches to the result view even if reading "code" failed.
                            if(jsonObject!=null){
                                try {
                                    String code = jsonObject.getString("code");

                                    // 保存code,password到本地
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("code", code);
                                    // The saved password is the one captured at click time, not
                                    // what the field holds when the response arrives.
                                    editor.putString("password", password);
                                    // apply writes in the background but updates the in-memory
                                    // values at once, so the showCopyResult that follows reads the
                                    // new code.
                                    editor.apply();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //刷新界面
                                refresh(UserMessageCopyActivity.this);
                            }
                        }

                        @Override
                        public void onError(e_2 call, Exception e, int tag) {

                        }
                    };
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("uuid", uuid);
                        jsonObject.put("password",password);
                        jsonObject.put("uid",uid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The request body carries uuid, password and uid, and the response is read
                    // for "code".
                    CommonUtils.post(ApiUrls.getUrl("/v3/users/backup"), jsonObject, httpBack);


                }
            } else {
                // Restore reads the password from the same field that the backup form uses.
                final String code = restoreCodeEdit.getText().toString();
                final String password = copyPasswordEdit.getText().toString();
                JsonCallback httpBack = new JsonCallback() {
                    @Override
                    public void onResponse(Object requestResult, int tag) {
                        JSONObject jsonObject = (JSONObject) requestResult;
                        try {
                            // Both "uuid" and "uid" must be present. The uid value is discarded,
                            // but reading it throws when it is missing, which aborts before any
                            // local data is touched.
                            String uuid = jsonObject.getString("uuid");
                            jsonObject.getString("uid");

                            // Passes the restored uuid with the flag set to true; the returned
                            // value is not used.
                            UidStore.getUid(AppGlobals.context,true,uuid);
                            UserManager userManager = UserManager.getInstance();
                            // Logs the current user out in memory, in the stored "user" entry and
                            // in both login flags before any data is cleared.
                            userManager.user = null;
                            userManager.editor.putString("user", null).apply();
                            DmApplication.isLogin = false;
                            LoginState.setLoggedIn(false);
                            ChatManager chatManager = ChatManager.getInstance();
                            SQLiteDatabase chatDatabase = chatManager.dbHelper.getWritableDatabase();
                            // The chat tables are emptied first and then the in-memory caches, so
                            // later reads find no old conversations in either place.
                            chatDatabase.delete("conversation_list", null, null);
                            chatDatabase.delete("chat", null, null);
                            chatManager.conversationCache.clear();
                            chatManager.chatCache.clear();
                            FriendManager friendManager = FriendManager.getInstance();
                            friendManager.friendCache.clear();
                            SQLiteDatabase friendDatabase = friendManager.dbHelper.getWritableDatabase();
                            // The friend, device and circle deletes are each guarded separately,
                            // so a failure on one table skips only that table.
                            try {
                                friendDatabase.delete("friend", null, null);
                            } catch (Exception ignored) {
                            }
                            // A new circle helper is created for the application context instead
                            // of coming from a shared manager.
                            SQLiteOpenHelper circleHelper = new CircleDbHelper(getApplicationContext());
                            DeviceManager deviceManager = DeviceManager.getInstance();
                            SQLiteDatabase deviceDatabase = deviceManager.dbHelper.getWritableDatabase();
                            try {
                                deviceDatabase.delete("device", null, null);
                            } catch (Exception ignored) {
                            }
                            SharedPreferences.Editor editor = deviceManager.preferences.edit();
                            editor.putBoolean("isfirst", true);
                            editor.apply();
                            SQLiteDatabase circleDatabase = circleHelper.getWritableDatabase();
                            try {
                                circleDatabase.delete("circle", null, null);
                            } catch (Exception ignored) {
                            }
                            // The counter reset and the success toast run only when every step
                            // above finished without a JSON error.
                            CountManager.getInstance().setCount(0);
                            CommonUtils.showToast(R.string.user_code_password_succeed);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(e_2 call, Exception e, int tag) {
                        // A network or server failure shows an error toast and leaves all local
                        // data untouched.
                        CommonUtils.showToast(R.string.user_code_password_error);
                    }
                };
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("password", password);
                    jsonObject.put("code", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonUtils.post(ApiUrls.getUrl("/v3/users/restore"), jsonObject, httpBack);


            }
        }
    }

    /**
     * Switches the given activity to the stored-result view. Call it only after the code and
     * password are saved, because showCopyResult reads them from preferences.
     */
    public static void refresh(final UserMessageCopyActivity activiy) {

            activiy.showCopyResult();

    }
}
