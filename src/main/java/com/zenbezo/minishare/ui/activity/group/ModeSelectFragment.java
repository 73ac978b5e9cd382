/*
 * One page of the mode selector: two role buttons whose labels and actions depend on selectedMode,
 * read from the arguments (1 send and receive, 2 host or member of a group, 3 remote send and
 * receive). A tap writes the chosen role into the shared RoleState and then opens the local file
 * picker, the group start screen, the radar screen or the remote receive screen. Starting a group
 * goes through startHotspotFlow, which checks permissions first. When they are missing, the flow
 * returns through onActivityResult with request code 30865 or 30866, which opens the screen that
 * would otherwise have been launched directly.
 */
package com.zenbezo.minishare.ui.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.boot.AppContext;
import c.f.b.c.event.listener.EventListener;
import app.prefs.DownloadPrefs;
import app.prompt.RoleState;
import app.scan.IntentManager;
import app.file2.FileUtils2;
import app.util.NetworkUtils;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.p2p.ui.RemoteReceiveActivity;
import com.zenbezo.minishare.permission.GroupPermissionActivity;
import com.zenbezo.minishare.permission.PermissionGroup;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.radar.RadarActivity;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

import java.util.ArrayList;

public class ModeSelectFragment extends BaseFragment {
    public ImageView leftRoleIcon;
    public ImageView rightRoleIcon;
    public DmTextView leftRoleText;
    public DmTextView rightRoleText;
    // selected mode, also used to refresh the labels from the event bus listener
    public int selectedMode;

    @Override
    public int getLayoutId() {
        return R.layout.mode_select_layout;
    }

    @Override
    public void initView() {
        super.initView();
        View view = getView();
        rightRoleIcon = view.findViewById(R.id.iv_right_role);
        leftRoleIcon = view.findViewById(R.id.iv_left_role);
        rightRoleText = view.findViewById(R.id.tv_right_role);
        leftRoleText = view.findViewById(R.id.tv_left_role);
        rightRoleIcon.setOnClickListener(this);
        leftRoleIcon.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Without arguments selectedMode stays 0, so no labels are set and neither button does
        // anything on tap.
        if (getArguments() == null) {
            return;
        }
        selectedMode = getArguments().getInt("arg_selected_mode");
        if (selectedMode == 1) {
            showSenderLabels();
        } else if(selectedMode == 2){
            showCreateJoinLabels();
        } else if(selectedMode == 3){
            showRemoteLabels();
        }
    }

    @Override
    public void initEventBusListener() {
        mEventBusListener = new EventListener() {
            // Reapplies the same labels initData set, keyed by the stored selectedMode.
            @Override
            public void onStart() {
                if (selectedMode == 1) {
                    showSenderLabels();
                } else if(selectedMode == 2){
                    showCreateJoinLabels();
                } else if(selectedMode == 3){
                    showRemoteLabels();
                }
            }
        };
    }

    public final void openLocalFile() {
        Intent i = new Intent(getActivity(), LocalFileActivity.class);
        IntentManager.getInstance().launch(getActivity(), i, 8, 500L);
    }

    public final void showCreateJoinLabels() {
        leftRoleText.setDmText(R.string.be_host);
        rightRoleText.setDmText(R.string.be_member);
        leftRoleIcon.setImageResource(R.mipmap.ic_home_create);
        rightRoleIcon.setImageResource(R.mipmap.ic_home_join);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Results other than OK are dropped, so a refused or cancelled permission step leaves the
      // user on this page.
      if(resultCode == Activity.RESULT_OK){
          // 30865 is the request code of both hotspot permission paths in startHotspotFlow and
          // leads to the same screen as startGroupActivity; 30866 comes from the member path in
          // onClick and leads to the radar screen.
          if (requestCode == 30865) {
              Intent i = new Intent(getActivity(), GroupStartActivity.class);
              IntentManager.getInstance().launch(getActivity(), i, 9, 500L);
          } else if (requestCode == 30866) {
              Intent i = new Intent(getActivity(), RadarActivity.class);
              IntentManager.getInstance().launch(getActivity(), i, 10, 500L);
          }
      }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_left_role) {// left role
            if (selectedMode == 1) {
                RoleState roleState = RoleState.getInstance();
                // The role is written while holding the RoleState instance's lock, as in the other
                // direct role writes below.
                synchronized (roleState) {
                    roleState.role = "role_sender";
                }
                openLocalFile();
            } else if(selectedMode == 2){//group mode
                RoleState.getInstance().setHostRole();
                startHotspotFlow();
            } else if(selectedMode == 3){//remote mode
                RoleState roleState = RoleState.getInstance();
                synchronized (roleState) {
                    roleState.role = "role_remote_sender";
                }
                openLocalFile();
            }
        } else if (id == R.id.iv_right_role) {// right role
            if (selectedMode == 1) {
                RoleState roleState = RoleState.getInstance();
                synchronized (roleState) {
                    roleState.role = "role_receiver";
                }
                // In send mode the receiver, not the sender, starts the group, so it takes the
                // same hotspot flow as a host.
                startHotspotFlow();
            } else if(selectedMode == 2){//group mode
                RoleState.getInstance().setClientRole();
                //joining needs no hotspot, only the wifi permission group
                PermissionGroup group = PermissionGroup.createWifiGroup(getContext());
                // When this returns false the radar is not opened here; onActivityResult opens it
                // for request 30866 with an OK result.
                if (group.ensureFragmentPermissions(this, 30866)) {
                    Intent i = new Intent(getActivity(), RadarActivity.class);
                    IntentManager.getInstance().launch(getActivity(), i, 10, 500L);
                }
            } else if(selectedMode == 3){//remote mode
                RoleState roleState = RoleState.getInstance();
                synchronized (roleState) {
                    roleState.role = "role_remote_receiver";
                }
                // Remote receiving needs no permission check here and opens its screen at once.
                Intent i = new Intent(getActivity(), RemoteReceiveActivity.class);
                IntentManager.getInstance().launch(getActivity(), i, 10, 500L);
            }
        }
    }

    public final void showSenderLabels() {
        leftRoleText.setDmText(R.string.be_sender);
        rightRoleText.setDmText(R.string.be_receiver);
        leftRoleIcon.setImageResource(R.mipmap.ic_home_send);
        rightRoleIcon.setImageResource(R.mipmap.ic_home_receive);
    }
    public final void showRemoteLabels(){
        leftRoleText.setDmText(R.string.remote_send_mode);
        rightRoleText.setDmText(R.string.remote_receive_mode);
        leftRoleIcon.setImageResource(R.mipmap.ic_send_far);
        rightRoleIcon.setImageResource(R.mipmap.ic_receive_far);
    }

    public final void startHotspotFlow() {
        // -1 marks an unset hotspot type, which is what lets the prefersWifiDirect check decide.
        int hotspotType = DownloadPrefs.getInstance().preferences.getInt("dm_pref_wifi_hotpot_type", -1);
        SharedPreferences preferences = DownloadPrefs.getInstance().preferences;
        // Example: dm_pref_wifi_direct false and hotspot type 0 give false, so the hotspot
        // permission group is used; type 1, the wifi direct flag, or an unset type on a device
        // where prefersWifiDirect is true all take the item list instead.
        boolean clientFlexibleGroup = preferences.getBoolean("dm_pref_wifi_direct", false) || hotspotType == 1
                    || (hotspotType == -1 && FileUtils2.prefersWifiDirect(AppContext.app));
        boolean hasPerm;
        if (!clientFlexibleGroup) {
            PermissionGroup group = PermissionGroup.createHotspotGroup(getContext());
            hasPerm = group.ensureFragmentPermissions(this, 30865);
        } else {
            Context context = getContext();
            ArrayList<PermissionGroup.PermissionItem> items = new ArrayList<>();
            // Items 1 and 2 are added only from API 29 with location services off; item 10 from
            // API 29 regardless. Below API 29 the list stays empty, no check fails and the group
            // screen opens directly.
            boolean needLocationPermission = !NetworkUtils.isLocationEnabled() && Build.VERSION.SDK_INT >= 29;
            if (needLocationPermission) {
                String prompt = context.getString(R.string.create_group_loc_perm_prompt);
                items.add(new PermissionGroup.PermissionItem(1, prompt));
            }
            if (needLocationPermission) {
                String prompt = context.getString(R.string.hotspot_open_gps);
                items.add(new PermissionGroup.PermissionItem(2, prompt));
            }
            boolean needWifiState = Build.VERSION.SDK_INT >= 29;
            if (needWifiState) {
                String prompt = context.getString(R.string.create_group_open_wifi_prompt);
                items.add(new PermissionGroup.PermissionItem(10, prompt));
            }
            FragmentActivity activity = getActivity();
            boolean granted = true;
            // With no activity attached the loop is skipped and granted stays true.
            if (activity != null) {
                for (PermissionGroup.PermissionItem item : items) {
                    if (!item.isGranted(activity)) {
                        granted = false;
                        break;
                    }
                }
            }
            if (!granted) {
                // Every item, granted or not, is sent to the permission screen; its OK result
                // reaches onActivityResult as 30865.
                Intent intent = new Intent(activity, GroupPermissionActivity.class);
                intent.putParcelableArrayListExtra("items", items);
                startActivityForResult(intent, 30865);
                // Returning here keeps the group screen from opening before permissions are
                // settled.
                return;
            }
            hasPerm = true;
        }
        if (hasPerm) {
            startGroupActivity();
        }
    }

    public final void startGroupActivity() {
        Intent intent = new Intent(getActivity(), GroupStartActivity.class);
        IntentManager.getInstance().launch(getActivity(), intent, 9, 500L);
    }
}
