/*
 * Shows a list of recent peer devices with avatars and last-transfer times, and when a row is
 * tapped it embeds a records fragment filtered to that device. A presenter, given through
 * setPresenter, fills the list by calling adapter.updateAll. The fragment asks the presenter to
 * refresh each time a view is created and again when the zero-share counter preference changes,
 * and stops it in onStop. initView must run before updateAll, because updateAll writes to
 * recentDevicesTitle. While the zero-share counter is at or below zero, tapping any row except the
 * first shows a tip and opens the invite screen instead of that device's records.
 */
package com.zenbezo.minishare.ui.activity.trans.history;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import app.prefs.DownloadPrefs;
import app.event.job.AppHelper;
import app.ui.radar.ServerAddress;
import image.cache.ImageCaches;
import trans.records.HistoryCache;
import common.app.main.ui.screens.records.entity.DeviceEntity;
import common.app.main.ui.screens.records.entity.DevicesContract;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.home.invite.LocalInviteActivity;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.ui.view.emptyview.EmptyView;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DevicesFragment extends BaseFragment implements DevicesContract.DevicesView {
    /**
     * Null until setPresenter is called from outside, which is why the lifecycle callbacks check
     * it before use.
     */
    public DevicesContract.DevicesPresenter presenter;
    public View emptyContainer;
    public MyAdapter adapter;
    /**
     * Set to true the first time a device is opened and never reset here, so later taps on other
     * devices do not replace the embedded records fragment.
     */
    public boolean hasDeviceFilter = false;
    public DmTextView recentDevicesTitle;
    public TransRecordsFragment recordsFragment;
    /**
     * Created together with recordsFragment in showDeviceRecords; until then, select-mode changes
     * forwarded by onSelectModeChanged are dropped.
     */
    public TransRecordContract.Presenter recordsPresenter;

    @Override
    public void initView() {
        // There is no root view before onCreateView returns one; returning here leaves adapter,
        // emptyContainer and the title field null.
        if (getView() == null) {
            return;
        }
        ListView deviceList = getView().findViewById(R.id.trans_records_recent_devices_list);
        adapter = new MyAdapter();
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with the counter at 0, tapping position 2 leads to the invite screen,
                // while position 0 still opens its records.
                boolean zeroShare = DownloadPrefs.getInstance().getPrefZeroShareTimes() <= 0;
                if (zeroShare && position != 0) {
                    VersionUtil.showToast(R.string.trans_records_zero_share_tip);
                    Intent intent = new Intent(getActivity(), LocalInviteActivity.class);
                    // The same invite screen is opened with this flag false from a locked row and
                    // true from the invite button below.
                    intent.putExtra("intent_with_bluetooth_way", false);
                    startActivity(intent);
                    return;
                }
                DeviceEntity deviceEntity = (DeviceEntity) adapter.getItem(position);
                showDeviceRecords(deviceEntity.deviceId, deviceEntity.deviceName);
            }
        });
        recentDevicesTitle = getView().findViewById(R.id.trans_records_recent_devices);
        // The title starts with a count of 0 until updateAll passes the real list size.
        recentDevicesTitle.setText(getResources().getString(R.string.trans_records_recent_device, 0));

        EmptyView emptyView = getView().findViewById(R.id.trans_records_device_empty);
        emptyView.setTitle(R.string.trans_records_no_devices);
        emptyView.setDesc(R.string.trans_records_find_device_to_share);
        emptyView.setImage(R.mipmap.trans_records_no_device_ic);

        View invite = getView().findViewById(R.id.trans_records_device_invite);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocalInviteActivity.class);
                intent.putExtra("intent_with_bluetooth_way", true);
                startActivity(intent);
            }
        });
        emptyContainer = getView().findViewById(R.id.empty_view_container);
    }

    private void showDeviceRecords(String deviceId, String deviceName) {
        if (!hasDeviceFilter) {
            Bundle args = new Bundle();
            // Filter value 4 is passed together with the device id and name; the pager's own tabs
            // pass 1 and 2.
            args.putInt("trans_record_filter_arg", 4);
            args.putString("trans_record_filter_devices_id", deviceId);
            args.putString("trans_record_filter_device_name", deviceName);
            recordsFragment = TransRecordsFragment.newInstance(args);
            // The presenter's constructor calls setPresenter on the fragment, so creating it is
            // enough to connect the two.
            recordsPresenter = new TransRecordsPresenter(recordsFragment);
            hasDeviceFilter = true;
            showFragment(R.id.trans_records_device_container, recordsFragment, 0);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_devices;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so preference callbacks only arrive between
        // these two lifecycle points.
        DownloadPrefs.getInstance().prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadPrefs.getInstance().prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            // Runs for every new view, so a view rebuilt after onDestroyView gets fresh data.
            presenter.refresh();
        }
    }

    @Override
    public void onContainerClicked() {

    }

    @Override
    public void setPresenter(DevicesContract.DevicesPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFilterChanged(int mode) {

    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public void onSelectModeChanged(int mode) {
        // Select-mode changes only reach a records list once a device has been opened.
        if (recordsPresenter != null) {
            recordsPresenter.onSelectModeChanged(mode);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A refresh reloads the rows, so the lock icons in getView and the gating in the click
        // handler follow the new count.
        if ("dm_pref_zero_share_times".equals(key) && DownloadPrefs.getInstance().getPrefZeroShareTimes() >= 0) {
            presenter.refresh();
        }
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * Owned by the adapter and replaced as a whole only through updateAll.
         */
        private List<DeviceEntity> devicesEntities = new ArrayList<>();

        private MyAdapter() {}

        @Override
        public int getCount() {
            return devicesEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return devicesEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, so ids are not stable across updates.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflation and view lookups happen only for a new row; recycled rows reuse the holder
            // kept in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_device_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.avatar = convertView.findViewById(R.id.trans_records_device_item_avatar);
                holder.name = convertView.findViewById(R.id.trans_records_device_item_name);
                holder.time = convertView.findViewById(R.id.trans_records_device_item_time);
                holder.lock = convertView.findViewById(R.id.trans_records_device_lock);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            DeviceEntity deviceEntity = devicesEntities.get(position);
            holder.name.setText(deviceEntity.deviceName);
            holder.time.setText(getString(R.string.trans_records_device_last_trans_time, deviceEntity.lastTransTime));
            try {
                // The avatar URL and OS type are looked up by device id; if the URL cannot be
                // parsed, the default head image is shown instead.
                String avatarUrl = HistoryCache.getInstance().getSavedValue(deviceEntity.deviceId);
                String osType = HistoryCache.getInstance().getOsType(deviceEntity.deviceId);
                AppHelper.displayImage(holder.avatar, new ServerAddress(new URL(avatarUrl), osType), ImageCaches.getHistoryCache(), null);
            } catch (MalformedURLException e) {
                holder.avatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.zapya_sidebar_head_default));
            }

            // Row 0 never gets a lock. Example: with the counter at exactly 0 and three devices,
            // rows 1 and 2 show the lock icon.
            boolean zeroShare = DownloadPrefs.getInstance().getPrefZeroShareTimes() == 0;
            if (position > 0 && zeroShare) {
                holder.lock.setVisibility(View.VISIBLE);
                holder.lock.setImageDrawable(getResources().getDrawable(R.drawable.lock_icon));
            } else {
                holder.lock.setVisibility(View.GONE);
            }
            return convertView;
        }

        public void updateAll(List<DeviceEntity> transRecords) {
            // Clearing before adding replaces the list rather than appending to it.
            devicesEntities.clear();
            devicesEntities.addAll(transRecords);
            notifyDataSetChanged();
            // Only calls getResources while the fragment is attached to an activity, since
            // getResources on a detached fragment throws.
            if (getActivity() != null) {
                recentDevicesTitle.setText(getResources().getString(R.string.trans_records_recent_device, transRecords.size()));
            }
        }


        public class ViewHolder {
            public DmCircularImageView avatar;
            public DmTextView name;
            public DmTextView time;
            public ImageView lock;
        }
    }
}
