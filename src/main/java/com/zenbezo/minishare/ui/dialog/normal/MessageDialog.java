/*
 * Shows a message dialog built from MessageBuilder with a required main message, an optional
 * gravity, an optional top thumbnail and an optional sub-message row with its own icon and text
 * color. All values are read from the builder once, in onCreate. For gravity and thumbRes, -1
 * means keep the layout's default; for the sub-message color and icon, 0 means unset. The
 * sub-message row appears only when both its text and its icon are set, and the main text then
 * gets extra padding.
 */
package com.zenbezo.minishare.ui.dialog.normal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.common.AppUtil;
import app.screen.ScreenMetrics;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.dialog.base.BaseDialog;

public class MessageDialog extends BaseDialog {

    public interface OnKeyDownListener {
    }

    public MessageBuilder messageBuilder;
    public TextView messageView;
    public ImageView subMessageImage;
    public TextView subMessageView;

    private MessageDialog(MessageBuilder builder) {
        super(builder);
        this.messageBuilder = builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageView = findViewById(R.id.textview_message);
        ImageView messageThumb = findViewById(R.id.message_thumb);
        LinearLayout layoutSubmessage = findViewById(R.id.layout_submessage);
        subMessageImage = findViewById(R.id.imageview_submessage);
        subMessageView = findViewById(R.id.textview_submessage);
        // Throws if the builder's message is null or empty, so a message must be set before the
        // dialog is shown.
        setMessage(this.messageBuilder.message);
        setMesageGravity(this.messageBuilder.gravity);
        if (messageBuilder.thumbRes != -1) {
            messageThumb.setImageResource(messageBuilder.thumbRes);
        } else {
            // -1 表示不需要显示
            messageThumb.setVisibility(View.GONE);
        }
        // Needs both text and a positive icon id. For example, text with subMessageThumb 0 leaves
        // the row at its layout's own visibility, and no padding is added.
        if (!TextUtils.isEmpty(messageBuilder.subMessage) && messageBuilder.subMessageThumb > 0) {
            layoutSubmessage.setVisibility(View.VISIBLE);
            setSubMessage(messageBuilder.subMessage);
            setSubMessageTextColor(messageBuilder.subMessageTextColor);
            setSubMessageThumb(messageBuilder.subMessageThumb);
            // Padding is 16dp on the left and right, 20dp at the bottom and 0 at the top, applied
            // only when a sub-message is shown.
            messageView.setPadding(ScreenMetrics.dpToPx(16.0F), 0, ScreenMetrics.dpToPx(16.0F), ScreenMetrics.dpToPx(20.0F));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void setDialogOnKeyDownListener(OnKeyDownListener dialogOnKeyDownListener) {
    }

    private void setMesageGravity(int gravity) {
        // -1 keeps the gravity from the layout.
        if (gravity == -1)
            return;
        messageView.setGravity(gravity);
    }

    private void setMessage(CharSequence message) {
        if (!(TextUtils.isEmpty(message))) {
            messageView.setText(message);
            return;
        }
        throw new IllegalArgumentException("MessageDialog Message text is empty");
    }

    private void setSubMessage(CharSequence subMessage) {
        subMessageView.setText(subMessage);
    }

    private void setSubMessageTextColor(int color) {
        // 0 means unset and keeps the layout's color. Any other value goes through
        // AppUtil.getColor2 rather than being used as a raw color.
        if(color > 0){
            subMessageView.setTextColor(AppUtil.getColor2(color));
        }
    }

    private void setSubMessageThumb(int resId) {
        if(resId > 0){
           subMessageImage.setImageResource(resId);
        }
    }

    public static class MessageBuilder
            extends Builder {
        public CharSequence message;
        /**
         * -1 keeps the layout's gravity; any other value is passed to setGravity.
         */
        public int gravity = -1;
        public int thumbRes = -1;  // -1表示不需要显示

        public CharSequence subMessage;
        public int subMessageTextColor;
        public int subMessageThumb;


        public MessageBuilder(Activity a) {
            super(a);
            // Every MessageDialog uses dialog_message, and its views must match the ids that
            // onCreate looks up.
            this.layoutId = R.layout.dialog_message;
        }

        public MessageDialog create() {
            return new MessageDialog(this);
        }

        /**
         * Same as setMessageResource: the string is resolved right away from the builder's
         * activity and stored as text.
         */
        public MessageBuilder setMessage(int messageResId) {
            return setMessageResource(messageResId);
        }

        public MessageBuilder setMessageResource(int messageResId) {
            this.message = getActivity().getString(messageResId);
            return this;
        }
    }
}
