/*
 * Shows a dialog with one text field, set up from an InputParams object whose fields must be
 * filled before the dialog is created, since onCreate reads them. onCreate applies the initial
 * text, the hint, an optional length limit and an optional password input type, then wires the
 * right button to pass the current text to the OnSureListener. show() focuses the field and opens
 * the keyboard 200 ms after the dialog appears, and dismiss() hides the keyboard before closing.
 */
package com.zenbezo.minishare.ui.dialog.input;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.dialog.base.BaseDialog;
import com.zenbezo.minishare.ui.view.stringsview.DmEditText;
import app.screen.ScreenMetrics;

public class InputDialog extends BaseDialog {

    public DmEditText editText;
    public OnSureListener sureListener;
    public InputParams params;

    public static class InputParams extends Builder {
        /**
         * -1 means no hint; onCreate applies the hint only when the value is above zero.
         */
        public int hintResId = -1;
        public String text;
        /**
         * Zero or -1 leaves the field unlimited; only a positive value installs a LengthFilter.
         */
        public int maxLength = -1;
        public boolean passwordMode;

        public InputParams(Activity context) {
            super(context);
            layoutId = R.layout.dialog_input;
        }

    }

    public InputDialog(InputParams builder) {
        super(builder);
        this.params = builder;
    }

    @Override
    public void dismiss() {
        // Runs before super.dismiss, while the field still belongs to the showing dialog, so the
        // keyboard opened in show() does not outlive it.
        ScreenMetrics.hideKeyboard(editText);
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        editText = (DmEditText) findViewById(R.id.edittext);
        int dp8 = ScreenMetrics.dp2px(8.0F);
        editText.setPadding(dp8, dp8, dp8, dp8);

        editText.setText(params.text);

        if (params.hintResId > 0) {
            editText.setDmHint(params.hintResId);
        }

        if (params.maxLength > 0) {
            // For example, maxLength 8 rejects a ninth character; setFilters replaces any filters
            // the layout set.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(params.maxLength)});
        }

        if (params.passwordMode) {
            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        if (params.text != null) {
            // Puts the cursor after the initial text; skipped when no text was given.
            editText.setSelection(params.text.length());
        }

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener does not dismiss; closing the dialog is left to the caller.
                if (sureListener != null) {
                    sureListener.onConfirm(editText.getText().toString());
                }
            }
        });
    }

    public void setOnSureClickListener(OnSureListener listener) {
        this.sureListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // focus the input and open the keyboard shortly after the dialog appears
        Handler handler = new Handler();
        // The Handler binds to the calling thread's Looper, so show() must run on a Looper thread
        // such as the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the field is already focusable, nothing is done here and the keyboard is not
                // opened.
                if (!editText.isFocusable()) {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();

                    ScreenMetrics.showKeyboard();
                }
            }
        }, 200L);

    }


    public interface OnSureListener {
        void onConfirm(String text);
    }
}
