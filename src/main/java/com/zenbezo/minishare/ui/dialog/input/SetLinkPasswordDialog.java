/*
 * Turns the input dialog into a link-password dialog with its own layout. The password is masked
 * by default, and a show-password box switches between masked and plain display. The left button
 * logs a cancel event and closes. The right button rejects passwords shorter than 8 characters
 * with a toast; otherwise it stores the password through SettingManager, notifies the listener and
 * dismisses. It relies on InputDialog.onCreate having already bound editText and the buttons, and
 * it replaces the right-button listener set there.
 */
package com.zenbezo.minishare.ui.dialog.input;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.event.report.EventQueue;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.util.comm.VersionUtil;

public class SetLinkPasswordDialog extends InputDialog {

    public static class SetLinkPasswordParams extends InputParams {
        public SetLinkPasswordParams(Activity context) {
            super(context);
            // Overrides the layout that the InputParams constructor set, because super(context)
            // runs first.
            layoutId = R.layout.dialog_set_link_password;
        }
    }

    /**
     * Same object as params, held with its subtype.
     */
    public SetLinkPasswordParams params2;
    public ImageView showPasswordIcon;

    public SetLinkPasswordDialog(SetLinkPasswordParams builder) {
        super(builder);
        this.params2 = builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPasswordIcon = (ImageView) findViewById(R.id.imageview_showpassword);
        // Masks the text through a transformation rather than the input type, so the toggle below
        // only changes how the text is shown.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Moves the cursor to the end of the initial text, which must be set in the params.
        editText.setSelection(params2.text.length());

        LinearLayout showPasswordBoxLayout = (LinearLayout) findViewById(R.id.layout_showpassword);
        showPasswordBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is read from the field's transformation, not a separate flag;
                // a selected icon means the text is visible.
                if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    showPasswordIcon.setSelected(true);
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    showPasswordIcon.setSelected(false);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end after the display changes.
                editText.setSelection(editText.getText().length());
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the cancel with the value 0 before closing.
                EventQueue.addEvent(getContext(), "MS-100-0022", "cancel", 0L);

                dismiss();
            }
        });

        // Replaces the base listener, so InputDialog's confirm handler never runs for this dialog.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String newPassword = editText.getText().toString();
                // A 7-character entry shows the toast and keeps the dialog open; 8 or more goes
                // on.
                if (newPassword.length() < 8) {
                    VersionUtil.showToast(R.string.setting_setlinkpassword_dialog_error);
                    return;
                }

                // The password is saved and the dialog closed only when a listener is set; without
                // one, a valid entry does nothing.
                if (sureListener != null) {
                    SettingManager.INSTANCE.setLinkPassword(newPassword);
                    sureListener.onConfirm(newPassword);

                    dismiss();
                }
            }
        });
    }

}
