/*
 * Builds a launch dialog from launch_custom_dialog, looks up its settings and cancel buttons in
 * onCreate and exposes them as public fields. Any listener set on these buttons before onCreate is
 * replaced there, so other handlers must be attached afterwards.
 */
package com.zenbezo.minishare.ui.dialog.normal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.zapyago.R;

public class LaunchCustomDialog extends Dialog {

    public ImageView cancelButton;
    public TextView settingButton;

    public static final int DEFAULT_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_custom_dialog);
        // Both button fields stay null until onCreate runs.
        settingButton = findViewById(R.id.setting_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no click handler is available, so a click fails
                throw new NullPointerException();
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no click handler is available, so a click fails
                throw new NullPointerException();
            }
        });
    }

    protected LaunchCustomDialog() {
        super(null);
    }
}
