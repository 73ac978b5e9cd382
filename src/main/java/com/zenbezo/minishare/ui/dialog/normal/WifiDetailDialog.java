/*
 * Shows the details of a Wi-Fi connection: host role, role name, network name and password, each
 * copied from WifiDetailBuilder's fields in onCreate. The builder fixes the layout and the title,
 * so callers only fill in the four strings before creating the dialog. When the password is null
 * or empty, both the password value and its title are hidden instead of showing a blank row.
 */
package com.zenbezo.minishare.ui.dialog.normal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.dialog.base.BaseDialog;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

public class WifiDetailDialog extends BaseDialog {

    public WifiDetailBuilder detailBuilder;

    private WifiDetailDialog(WifiDetailBuilder builder) {
        super(builder);
        this.detailBuilder = builder;
    }

    /**
     * The listener argument is not kept; the buttons come from the builder.
     */
    public WifiDetailDialog(WifiDetailBuilder builder, View.OnClickListener listener) {
        this(builder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each view is cast to DmTextView, so the layout must use that type for these ids or the
        // cast fails.
        TextView role = (DmTextView) findViewById(R.id.wifi_host_role);
        role.setText(detailBuilder.hostRole);
        TextView roleName = (DmTextView) findViewById(R.id.role_name);
        roleName.setText(detailBuilder.roleName);
        TextView ssid = (DmTextView) findViewById(R.id.wifi_name);
        ssid.setText(detailBuilder.wifiName);
        TextView passwordEdit = (DmTextView) findViewById(R.id.wifi_password);
        TextView passwordTitle = (DmTextView) findViewById(R.id.wifi_password_title);

        // A null or empty password hides two views, the value and its label, so no empty password
        // line remains.
        if (!TextUtils.isEmpty(detailBuilder.wifiPassword)) {
            passwordEdit.setText(detailBuilder.wifiPassword);
        } else {
            passwordEdit.setVisibility(View.GONE);
            passwordTitle.setVisibility(View.GONE);
        }
    }

    public static class WifiDetailBuilder extends BaseDialog.Builder {
        public String hostRole; // 主机角色
        public String roleName; // 用户角色名称
        public String wifiName; // WiFi ssid
        public String wifiPassword; // Wifi 密码

        public WifiDetailBuilder(Activity a) {
            super(a);
            // Every detail dialog uses this layout and the comm_detail title, set here before any
            // caller can change the builder.
            this.layoutId = R.layout.dialog_detail_layout;
            this.setTitle(R.string.comm_detail);
        }
    }


}
