/*
 * Lets the user write a comment on a circle post. The caller passes the post id as BEAN_ID, the
 * author as BEAN_USERID, and optional prefill text as name. The right title button checks the
 * text, sends s_id and content through CircleApi.sendComment, and on success returns result code
 * 1002 with add_comm_key, broadcasts the new comment through CircleEventCenter and finishes. The
 * left button returns the current text under name with RESULT_OK. Tapping the surrounding
 * container hides the keyboard and cursor, and touching the input shows the cursor again.
 */
package com.zenbezo.minishare.ui.activity.circledetail;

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

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import shared.kit.app.data.circle.CircleApi;
import shared.kit.app.data.event.CircleEventCenter;
import base.app.main.logic.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论
 */
public class FriendsCircleSendCommentActivity extends BaseActivity {
    public TitleView titleView;
    /**
     * Prefilled from the name extra in onCreate; read by both onLeft and onRight.
     */
    public EditText commentInput;
    public LinearLayout inputContainer;


    @Override
    public int getLayoutId() {
        return R.layout.activity_name_change;
    }

    @Override
    public void initView() {

        titleView = (TitleView) findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);
        titleView.setRightButtonText(R.string.detail_common);
        titleView.setCenterTitle(getResources().getString(R.string.comment_action));
        titleView.setLeftTitle(getResources().getString(R.string.cancel));


        commentInput = (EditText) findViewById(R.id.name_text);
        SpannableString ss = new SpannableString(getResources().getString(R.string.hint_comm_text));
        commentInput.setHint(ss);

        // Returning false leaves normal EditText touch handling (focus, caret placement) intact.
        // This only restores the cursor that setVisibleOrDissEdit hid.
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    commentInput.setCursorVisible(true);
                }
                return false;
            }
        });

        inputContainer = (LinearLayout) findViewById(R.id.name_change_contain);
        inputContainer.setOnClickListener(this);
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
        String name = getIntent().getStringExtra("name");
        // commentInput is assigned only in initView, so this line needs initView to have already
        // run inside super.onCreate.
        commentInput.setText(name);
    }

    @Override
    public void onLeft() {
        // The typed text is handed back under the same name key it was prefilled from, before the
        // screen closes.
        Intent intent = new Intent();
        intent.putExtra("name", commentInput.getText().toString());
        setResult(RESULT_OK, intent);
        this.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setFocusableInTouchMode(true) also makes the view focusable again, so requestFocus
        // succeeds. The selection then puts the caret after any prefilled text, e.g. at index 5
        // for "hello".
        commentInput.setFocusable(false);
        commentInput.setFocusableInTouchMode(true);
        commentInput.requestFocus();
        if (commentInput.length() > 0) {
            commentInput.setSelection(commentInput.length());
        }
    }

    private void setVisibleOrDissEdit(View v) {
        //cancel cursor and keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        commentInput.setCursorVisible(false);
    }

    @Override
    public void onRight() {
        super.onRight();
        String content = commentInput.getText().toString();
        Intent intent = getIntent();
        // Whitespace-only input counts as empty: "   " trims to length 0, so only the toast shows
        // and no request is sent.
        if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
            ToastUtil.showMessageRes(R.string.comment_is_empty);
        } else {
            // A missing BEAN_ID sends s_id 0, and a missing BEAN_USERID passes null. Both values
            // are read from the launch Intent.
            final long beanId = intent.getLongExtra("BEAN_ID",0L);
            String userId = intent.getStringExtra("BEAN_USERID");
            JSONObject params = new JSONObject();
            try {
                params.put("s_id", beanId);
                params.put("content",content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On failure only a toast appears and the text stays for another try. Success both
            // sets the result for the caller and notifies other listeners with the post id and the
            // server's JSON.
            CircleApi.sendComment(false, userId, params, new CircleApi.CommentCallback() {

                @Override
                public void onFailure() {
                    ToastUtil.showMessage(getResources().getString(R.string.comm_fail));
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Intent addCommIntent = new Intent();
                    addCommIntent.putExtra("add_comm_key",true);
                    setResult(1002, addCommIntent);

                    CircleEventCenter.getInstance().notifyCommentAdded(beanId, false, jsonObject);
                    finish();
                }
            });

        }

    }
}
