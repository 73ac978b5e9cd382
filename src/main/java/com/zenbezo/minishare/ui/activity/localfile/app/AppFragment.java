/*
 * Lists the device's installed apps in a multi-select grid and routes the selection to sending,
 * sharing, remote sending or, in chat mode, back to the calling activity. getMedia builds the list
 * under a lock and sorts it by label, the AppAdapter from getAdapter renders it, and a bus
 * listener refreshes it when packages are added or removed. initData must read the arguments
 * before onBottomAction relies on isChat and type. A long press opens a per-app menu to open,
 * uninstall, share over Bluetooth or show details.
 */
package com.zenbezo.minishare.ui.activity.localfile.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import app.boot.AppContext;
import app.prompt.RoleState;
import app.scan.AppInfo;
import app.scan.AppLabelComparator;
import app.scan.AppListLoader;
import c.f.b.c.event.listener.EventListener;
import image.cache.ImageCaches;
import app.util.common.AppUtil;
import app.localfile.select.PagerSwitcher;
import app.localfile.select.SelectMediaChecker;
import app.file2.FileUtils2;
import app.permission.ApkInstaller;
import app.text.StringUtils2;

import com.brivanix.transfer.api.DmPushMessage;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.comm.MediaFragment;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;
import com.zenbezo.minishare.ui.dialog.list.ListDialog;
import com.zenbezo.minishare.ui.dialog.list.MenuDialogAdapter;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AppFragment extends MediaFragment<AppInfo> implements PagerSwitcher, SelectMediaChecker {
    /**
     * Read from the "ischat" argument in initData; it stays false when no arguments are given.
     */
    public boolean isChat;
    /**
     * Passed back unchanged in the chat result intent under "type"; 0 when the argument is absent.
     */
    public int type;

    @Override
    public boolean isList() {
        return false;
    }

    @Override
    public void initData() {
        super.initData();
        mBottomView.setLeftAction(0);
        if (getArguments() != null) {
            isChat = getArguments().getBoolean("ischat");
            type = getArguments().getInt("type", 0);
        }
        // Only chat callers get middle action 6 on the bottom bar.
        if (isChat) {
            mBottomView.setMiddleAction(6);
        }
    }

    @Override
    public void initView() {
        super.initView();
        mGridView.setNumColumns(getResources().getInteger(R.integer.appfragment_column));
        mGridView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.appgridview_horizontal_spacing));
    }

    @Override
    public void initEmptyView() {
        mEmptyView.setTitle(String.format(getString(R.string.comm_empty_title), getString(R.string.localfile_app)));
        mEmptyView.setDesc(String.format(getString(R.string.localfile_empty_desc), getString(R.string.localfile_app)));
        mEmptyView.setImage(R.mipmap.ic_comm_app_grey);
    }

    @Override
    public void initEventBusListener() {
        super.initEventBusListener();
        mEventBusListener = new EventListener() {
            @Override
            public void onIntent(Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                boolean isAppInstalled = action.equals(Intent.ACTION_PACKAGE_ADDED);
                boolean isAppRemove = action.equals(Intent.ACTION_PACKAGE_REMOVED);
                if (isAppRemove) {
                    String data = intent.getDataString();
                    if (data != null) {
                        // Keeps the text after the last colon, so a data string of
                        // "package:com.example.app" yields "com.example.app".
                        String packageName = data.substring(data.lastIndexOf(":") + 1);
                        // A probe object carrying only the package name, used to find the matching
                        // list entry so its cached icon can be evicted before the list reloads.
                        AppInfo tempInfo = new AppInfo();
                        tempInfo.packageName = packageName;
                        int pos = mAdapter.getDataPos(tempInfo);
                        AppInfo appInfo = mAdapter.getItem(pos);
                        ImageCaches.getAppIconCache().remove(appInfo);
                    }
                }
                if (isAppInstalled || isAppRemove) {
                    refresh();
                }
            }
        };
    }

    @Override
    public BaseMultiSelectAdapter<AppInfo> getAdapter() {
        return new AppAdapter(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In the remote role any existing selection is cleared first, so the click starts from an
        // empty selection.
        if (RoleState.getInstance().isRemote()) {
            mAdapter.disSelectAll();
        }
        super.onItemClick(parent, view, position, id);
        // The tapped cell's holder is rebound right away, so its check icon reflects the selection
        // state the base click left.
        AppInfo appInfo = mAdapter.getItem(position);
        ((AppAdapter.AppGridHolder) view.getTag()).bindData(appInfo);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final AppInfo app = mAdapter.getItem(position);
        ArrayList<Integer> list = new ArrayList<>();
        list.add(R.string.localfile_menu_open);
        list.add(R.string.localfile_menu_uninstall);
        list.add(R.string.localfile_menu_bluetooth);
        list.add(R.string.comm_detail);
        DmBaseAdapter<Integer> adapter = new MenuDialogAdapter(getActivity());
        adapter.setData(list);
        ListDialog.ListParams params = new ListDialog.ListParams(getActivity());
        params.adapter = adapter;
        params.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the order in which the four menu strings were added above, so
                // reordering that list means reordering these cases too.
                switch (position) {
                    case 0: // 打开
                        ApkInstaller.openApp(app.packageName);
                        break;
                    case 1: // 卸载
                        String pkgName = app.packageName;
                        // Builds a package: URI from the trimmed name, the form ACTION_DELETE uses
                        // to name the package to uninstall.
                        Uri packageURI = Uri.parse(
                                StringUtils2.newBuilder("package:")
                                        .append(pkgName.trim())
                                        .toString());
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The uninstall screen is launched from the activity tracked in
                        // AppContext, and nothing happens when none is tracked.
                        BaseActivity activity = AppContext.currentActivity;
                        if (activity != null) {
                            activity.startActivityWithNoAnim(uninstallIntent);
                        }
                        break;
                    case 2: // 蓝牙分享
                        AppUtil.shareToBluetooth(getActivity(), app.sourceDir);
                        break;
                    case 3: // 详细信息
                        MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(getActivity());
                        builder.setTitle(R.string.comm_detail);
                        builder.message = AppUtil.getStringOrEmpty(R.string.detail_dialog_name) + app.appLabel + "\n\n"
                                + AppUtil.getStringOrEmpty(R.string.detail_dialog_pkgname) + app.packageName + "\n\n"
                                + AppUtil.getStringOrEmpty(R.string.detail_dialog_version_name) + app.versionName + "\n\n"
                                + AppUtil.getStringOrEmpty(R.string.detail_dialog_size) + FileUtils2.formatSize(app.size);
                        // 16 is the value of Gravity.CENTER_VERTICAL.
                        builder.gravity = 16;
                        builder.cancelable = true;
                        builder.setPositiveButton(R.string.comm_sure, null);
                        builder.create().show();
                        break;
                    default:
                }
            }
        };
        params.cancelable = true;
        params.width = 160;
        ListDialog dialog = new ListDialog(params);
        dialog.show();
        // Returning true consumes the long press, so no regular item click follows it.
        return true;
    }

    @Override
    public void onBottomAction(int actionId) {
        // Action 6 returns the selected source paths and type to the caller and finishes; with
        // nothing selected nothing happens. The code below still runs for action 6 and hands it to
        // super.onBottomAction.
        if (isChat && actionId == 6) {
            ArrayList<String> selectPathList = new ArrayList<>();
            List<AppInfo> appInfos = mAdapter.getSelectItems();
            if (appInfos.size() > 0) {
                for (AppInfo appInfo : appInfos) {
                    selectPathList.add(appInfo.sourceDir);
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("file_select_result", selectPathList);
                intent.putExtra("type", type);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
        // Actions 2 and 3 turn each selected app into a push message named after its label plus
        // ".apk"; in share mode the sizes are summed, so apps of 10 MB and 5 MB give 15 MB.
        if (actionId == 2 || actionId == 3) {
            boolean isSend = isShareMode();
            ArrayList<DmPushMessage> pushMessages = new ArrayList<>();
            ArrayList<AppInfo> apps = new ArrayList<>(mAdapter.getSelectItems());
            long size = 0;
            for (AppInfo appInfo : apps) {
                pushMessages.add(new DmPushMessage("app", appInfo.packageName, appInfo.sourceDir, appInfo.appLabel.concat(".apk")));
                if (isSend) {
                    size += appInfo.size;
                }
            }
            if (isSend) {
                int num = pushMessages.size();
                // The first app's label serves as the display name for the batch, so an empty
                // selection shares nothing.
                if (apps.size() > 0) {
                    bottomShareMedia(num, 0, size, apps.get(0).appLabel, pushMessages, false);
                }
            } else {
                bottomSendMedia(pushMessages, false, getAnimImageViewList(R.id.imageview));
            }
        } else if (actionId == 7) {

            // Remote sending takes exactly one app: more than one is refused, and a single app
            // with split APKs is refused too. The loop handles only the first entry and then
            // breaks.
            ArrayList<AppInfo> data = new ArrayList<>(mAdapter.getSelectItems());
            if(data.size() > 1){
                VersionUtil.showToast(R.string.only_support_one_file);
                return;
            }
            for(AppInfo appInfo : data){
                if(appInfo.hasSplits){
                    VersionUtil.showToast(R.string.only_support_apk_file);
                }else{
                    bottomRemoteSendApp(appInfo);
                }
                break;
            }
        } else {
            super.onBottomAction(actionId);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The app icon cache is reached through a static getter and is also used by the adapter;
        // it is cleared here only when LocalFileActivity.isSingleInstance is set.
        if (LocalFileActivity.isSingleInstance) {
            ImageCaches.getAppIconCache().clear();
        }
    }

    @Override
    public ArrayList<AppInfo> getMedia() {
        ArrayList<AppInfo> appList;
        // Listing and sorting run while holding the AppListLoader class lock, so other code
        // synchronizing on that class cannot run alongside them.
        synchronized (AppListLoader.class) {
            appList = AppListLoader.listApps();
            if (appList.size() > 0) {
                // Labels are compared with a Chinese-locale collator; the sort is skipped for an
                // empty list.
                Collator collator = Collator.getInstance(Locale.CHINA);
                Collections.sort(appList, new AppLabelComparator(collator));
            }
        }
        return appList;
    }

    @Override
    public String getSelectViewTitle() {
        // Shows the total item count, or 0 before the adapter exists.
        return String.format(getString(R.string.localfile_app_num), mAdapter != null ? mAdapter.getCount() : 0);
    }

    @Override
    public boolean hasSelectMedia() {
        if (mAdapter == null) {
            return false;
        }
        return mAdapter.getSelectNum() > 0;
    }

    @Override
    public void switchPager() {
        // Switching pages drops the current selection.
        super.clearSelectState();
    }
}
