/*
 * Runs one screen in two modes, chosen by the arg_is_copy extra. Copy mode posts the typed
 * password with the user name and device id to a backup endpoint, stores the returned code and the
 * password in the "saved" preferences, then shows both. Once a code is stored, later visits show
 * it directly. Restore mode posts a code and password to a restore endpoint. On success it wipes
 * the local account, messages, friends, devices and circles, imports the returned device id and
 * rebinds the user. initView must run before initData, because initData reads the views and prefs
 * that initView assigns.
 */
package com.zenbezo.minishare.ui.activity.preference.safe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;

import app.boot.AppContext;
import app.boot.Bootstrap;
import app.circle.db.CircleDbHelper;
import app.device.DeviceManager;
import app.event.job.AppHelper;
import app.friend.FriendManager;
import app.im.sync.ImManager;
import app.im.sync.MessageStore;
import device.identity.DeviceIdentifier;
import user.account.UserSession;

import app.net.ResponseCallback;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.stringsview.DmButton;
import com.zenbezo.minishare.ui.view.stringsview.DmEditText;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import app.net.HttpError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageCopyActivity extends BaseActivity {

    public static final int defaultValue = 0;
    public boolean isCopy = false;
    public TitleView titleView;
    public DmTextView describeText;
    public LinearLayout copyLayout;
    public DmTextView codeText;
    public DmEditText passwordEdit;
    public DmTextView passwordText;
    public DmTextView ensureDetailsText;
    public DmButton ensureButton;
    /**
     * Preferences file "saved" holding the backup "code" and "password". A null "code" is what
     * marks that no backup has been made yet.
     */
    public SharedPreferences prefs;

    public DmEditText restoreCodeEdit;

    /**
     * Switches the layout to its read-only result state. The stored code and password go into text
     * views, and the input field and confirm button are hidden. It is called both when a saved
     * code already exists and after a backup reply has been stored.
     */
    public final void showCopyInfo() {
        describeText.setText(R.string.user_copy_describe);
        copyLayout.setVisibility(View.VISIBLE);
        restoreCodeEdit.setVisibility(View.GONE);
        codeText.setVisibility(View.VISIBLE);
        codeText.setText(prefs.getString("code", null));
        passwordEdit.setVisibility(View.GONE);
        passwordText.setVisibility(View.VISIBLE);
        passwordText.setText(prefs.getString("password", null));
        ensureDetailsText.setVisibility(View.GONE);
        ensureButton.setVisibility(View.GONE);
    }


    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves isCopy false, which selects restore mode.
            isCopy = intent.getBooleanExtra("arg_is_copy", false);
        }
        if (isCopy) {
            // No stored code yet, so the password field and confirm button are shown so the user
            // can request a backup.
            if (prefs == null || prefs.getString("code", null) == null) {
                titleView.setLeftTitle(R.string.user_copy_title_left);
                describeText.setText(R.string.get_user_copy_describe);
                copyLayout.setVisibility(View.GONE);
                passwordEdit.setVisibility(View.VISIBLE);
                passwordText.setVisibility(View.GONE);
                ensureDetailsText.setVisibility(View.VISIBLE);
                ensureButton.setVisibility(View.VISIBLE);
            }else {
                titleView.setLeftTitle(R.string.user_copy_title_left);
                showCopyInfo();
            }
        } else {
            // Restore mode reuses the copy layout but shows editable code and password fields and
            // relabels the confirm button.
            titleView.setLeftTitle(R.string.user_restore_title_left);
            copyLayout.setVisibility(View.VISIBLE);
            restoreCodeEdit.setVisibility(View.VISIBLE);
            describeText.setVisibility(View.GONE);
            ensureDetailsText.setVisibility(View.GONE);
            ensureButton.setText(R.string.user_restore_ensure);
            ensureButton.setVisibility(View.VISIBLE);
            passwordText.setVisibility(View.GONE);
            passwordEdit.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void initView() {
        super.initView();
        prefs = AppContext.app.getSharedPreferences("saved", Context.MODE_PRIVATE);
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setOnTitleViewListener(this);

        ensureButton = (DmButton) findViewById(R.id.btn_user_copy_ensure);
        ensureButton.setOnClickListener(this);

        describeText = (DmTextView) findViewById(R.id.copy_describe);
        codeText = (DmTextView) findViewById(R.id.tv_name);
        copyLayout = (LinearLayout) findViewById(R.id.ll_copy);
        ensureDetailsText = (DmTextView) findViewById(R.id.tv_ensure_details);
        passwordText = (DmTextView) findViewById(R.id.tv_password);

        passwordEdit = (DmEditText) findViewById(R.id.copy_password);
        restoreCodeEdit = (DmEditText) findViewById(R.id.restore_code);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Only the confirm button is handled here, and the mode set in initData decides which
            // request it sends.
            case R.id.btn_user_copy_ensure: {
                if (isCopy) {
                    final String password = passwordEdit.getText().toString();
                    // A password shorter than six characters, for example five, gets a toast and
                    // no request is sent.
                    if (password.length() < 6) {
                        VersionUtil.showToast(R.string.user_copy_password_size_short);
                    } else {
                        String uid = DeviceIdentifier.getDeviceId(AppContext.app);
                        String username = UserSession.getInstance().getUsername();

                        ResponseCallback responseCallback = new ResponseCallback() {
                            @Override
                            public void onSuccess(Object t, int responseCode) {
                                // The reply's "code" and the password typed at click time are
                                // saved together so showCopyInfo can display them. If "code" is
                                // absent, the JSONException is logged and showCopyInfo still runs
                                // with whatever was stored before.
                                JSONObject jsonObject = (JSONObject) t;
                                if (jsonObject != null) {
                                    String code;
                                    try {
                                        code = jsonObject.getString("code");
                                        SharedPreferences.Editor edit = prefs.edit();
                                        edit.putString("code", code);
                                        edit.putString("password", password);
                                        edit.apply();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    showCopyInfo();
                                }
                            }

                            @Override
                            public void onError(HttpError httpError, Exception throwable,
                                    int responseCode) {

                            }
                        };
                        JSONObject jsonObj = new JSONObject();
                        try {
                            // The "uuid" field carries the session user name and "uid" carries the
                            // device identifier. A JSONException here is only logged, so the
                            // request is still posted with the fields already put.
                            jsonObj.put("uuid", username);
                            jsonObj.put("password", password);
                            jsonObj.put("uid", uid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String buildUrl = AppHelper.buildUrl("/v3/users/backup");
                        AppHelper.postRequest(buildUrl, jsonObj, responseCallback);
                    }

                } else {
                    // Code and password are read as typed, with no length check, and sent to the
                    // restore endpoint.
                    final String code = restoreCodeEdit.getText().toString();
                    final String password = passwordEdit.getText().toString();
                    ResponseCallback responseCallback = new ResponseCallback() {
                        @Override
                        public void onSuccess(Object t, int responseCode) {
                            JSONObject obj = (JSONObject) t;
                            // A null body is treated the same as a wrong code or password.
                            if (obj == null) {
                                VersionUtil.showToast(R.string.user_code_password_error);
                                return;
                            }
                            try {
                                // Both "uuid" and "uid" are read before any local data is touched.
                                // A reply lacking either throws JSONException and leaves the
                                // current account as it was.
                                String uuid = obj.getString("uuid");
                                String uid = obj.getString("uid");
                                UserSession userSession = UserSession.getInstance();
                                // Clears the in-memory account and the stored "user" entry so the
                                // session no longer points at the old account.
                                userSession.account = null;
                                userSession.preferencesEditor.putString("user", null).apply();

                                MessageStore messageInstance = MessageStore.getInstance();
                                SQLiteDatabase writableDatabase = messageInstance.dbHelper
                                        .getWritableDatabase();
                                // The message tables are emptied, and the in-memory caches are
                                // cleared too, so old conversations are not served from memory.
                                writableDatabase.delete("conversation_list",
                                        null, null);
                                writableDatabase.delete("chat", null,
                                        null);
                                messageInstance.messageCaches.clear();
                                messageInstance.conversations.clear();

                                FriendManager friendManager = FriendManager.getInstance();
                                friendManager.friendIds.clear();
                                SQLiteDatabase writableDatabase1 = friendManager.dbHelper
                                        .getWritableDatabase();
                                // The friend, device and circle deletes each swallow their own
                                // exceptions, so one failing table does not stop the rest of the
                                // reset.
                                try {
                                    writableDatabase1.delete("friend", null, null);
                                } catch (Exception e) {
                                }
                                CircleDbHelper groupManage = new CircleDbHelper(
                                        getApplicationContext());
                                DeviceManager deviceManager = DeviceManager.getInstance();
                                SQLiteDatabase wrDatabase = deviceManager.deviceDb
                                        .getWritableDatabase();
                                try {
                                    wrDatabase.delete("device", null, null);
                                } catch (Exception e) {
                                }
                                SharedPreferences.Editor preferencesEditor = deviceManager.preferences
                                        .edit();
                                // isfirst is set back to true in the device manager's preferences.
                                preferencesEditor.putBoolean("isfirst", true);
                                preferencesEditor.apply();

                                SQLiteDatabase writableDatabase2 = groupManage.getWritableDatabase();
                                try {
                                    writableDatabase2.delete("circle", null, null);
                                } catch (Exception e) {
                                }

                                // The IM token is blanked and the connection dropped before the
                                // new identity is imported.
                                ImManager.getInstance().saveImToken("");
                                ImManager.getInstance().disconnect();

                                // The returned uuid becomes the device identifier, and
                                // checkAndBindUser(true) then binds a user for that identity.
                                DeviceIdentifier.importDeviceId(AppContext.app, uuid);
                                Bootstrap.checkAndBindUser(true);
                                VersionUtil.showToast(R.string.user_code_password_succeed);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(HttpError httpError, Exception throwable,
                                int responseCode) {
                            // Any HTTP error during restore shows the same wrong code or password
                            // toast.
                            VersionUtil.showToast(R.string.user_code_password_error);
                        }
                    };
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("password", password);
                        jsonObj.put("code", code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String buildUrl = AppHelper.buildUrl("/v3/users/restore");
                    AppHelper.postRequest(buildUrl, jsonObj, responseCallback);
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onLeft() {
        super.onLeft();

    }

    @Override
    public int getLayoutId() {
        return R.layout.user_message_copy_activity;
    }
}
