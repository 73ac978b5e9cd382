/*
 * Lets the user type a comment on a status and post it. The status id and its owner's user id
 * arrive as the BEAN_ID and BEAN_USERID extras. The right title button checks the text and sends
 * it through CommentActions. On success it sets result 1002, notifies the EventDispatcher and
 * finishes. The left button instead returns the current text under name with RESULT_OK, and a tap
 * on the surrounding container hides the keyboard and the cursor.
 */
package com.zenbezo.minishare.moments.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import circle.comment.CommentActions;
import c.f.b.c.event.EventDispatcher;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCommentActivity extends BaseActivity {

    /**
     * 标题
     */
    public TitleView titleView;

    /**
     * 评论输入框
     */
    public EditText editText;

    /**
     * 点击后隐藏软键盘的LinearLayout
     */
    public LinearLayout nameChangeContainer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_name_change;
    }


    /**
     * 隐藏光标和软键盘
     */
    private void setVisibleOrDissEdit(View v) {
        // Uses the window token of the tapped container, which sits in the same window as the
        // input field. The cursor is hidden too, so the field stops looking active.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        editText.setCursorVisible(false);
    }

    @Override
    public void initView() {
        titleView = (TitleView) findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);
        titleView.setRightButtonText(R.string.detail_common);
        titleView.setCenterTitle(getResources().getString(R.string.comment_action));
        titleView.setLeftTitle(getResources().getString(R.string.cancel));
        editText = (EditText) findViewById(R.id.name_text);
        SpannableString ss = new SpannableString(getResources().getString(R.string.hint_comm_text));
        editText.setHint(ss);
        // The cursor is hidden after the keyboard is dismissed, so it is turned back on at the
        // first press. Returning false lets the EditText still handle the touch itself.
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    editText.setCursorVisible(true);
                }
                return false;
            }
        });
        nameChangeContainer = (LinearLayout) findViewById(R.id.name_change_contain);
        nameChangeContainer.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Turning focusable off, then focusable-in-touch-mode back on, resets focus before
        // requestFocus puts it on the field. Any existing text gets its cursor placed at the end.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        if (editText.length() > 0) {
            editText.setSelection(editText.length());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.name_change_contain) {
            setVisibleOrDissEdit(v);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("name");
        // Prefills the field from the name extra, the same key that onLeft returns.
        editText.setText(name);
    }

    @Override
    public void onLeft() {
        Intent intent = new Intent();
        String Value = editText.getText().toString();
        intent.putExtra("name", Value);
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

    @Override
    public void onRight() {
        super.onRight();
        String strValue = editText.getText().toString();
        Intent intent = getIntent();
        // Blank input is rejected as well as empty input. For example, "   " trims to length 0, so
        // the comment_is_empty toast shows and nothing is sent.
        if (TextUtils.isEmpty(strValue) || strValue.trim().length() == 0) {
            VersionUtil.showToastRes(R.string.comment_is_empty);
        } else {
            // Falls back to 0 when the extra is absent.
            final long status = intent.getLongExtra("BEAN_ID", 0L);
            String uid = intent.getStringExtra("BEAN_USERID");
            JSONObject jsonObject = new JSONObject();
            try {
                // The request body holds s_id and content. A JSONException is only printed, and
                // whatever was put into the object is still sent.
                jsonObject.put("s_id", status);
                jsonObject.put("content", strValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommentActions.addComment(false, uid, jsonObject, new CommentActions.CommentCallback() {

                @Override
                public void onFailure() {
                    Context context = SendCommentActivity.this;
                    VersionUtil.showToast(context.getResources().getString(R.string.comm_fail));
                }

                @Override
                public void onSuccess(JSONObject obj) {
                    Intent intent = new Intent();
                    intent.putExtra("add_comm_key", true);
                    // Result code 1002 plus add_comm_key=true. The left button uses RESULT_OK
                    // instead, so the caller can tell the two exits apart.
                    setResult(1002, intent);
                    // status is final so this callback can read it. Listeners receive the new
                    // comment object from the server, keyed by the status id.
                    EventDispatcher.getInstance().notifyResult(status, false, obj);
                    finish();
                }
            });
        }
    }
}
