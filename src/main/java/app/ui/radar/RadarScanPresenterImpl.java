/*
 * Connects the radar screen to the SDK scan. start and stop read the current role, then register
 * or remove the connection listener while resuming or stopping the scan. The listener turns
 * networks and WLAN users into TaskEntry rows of type 2 and 1 and pushes them to the fragment. It
 * also finishes the screen 300 ms after a user joins. Every callback casts view to RadarFragment,
 * so the view must be one.
 */
package app.ui.radar;

import android.os.Handler;

import app.connection.DmConnectionManager;
import app.prompt.RoleState;
import app.transfer.ConnectionListener;
import app.transfer.SdkCore;
import app.text.StringUtils2;

import com.brivanix.sdk.api.DmNetworkInfo;
import com.brivanix.sdk.api.DmWlanUser;
import com.zenbezo.minishare.ui.activity.radar.RadarFragment;

import user.account.TaskEntry;

import java.util.ArrayList;
import java.util.List;

public class RadarScanPresenterImpl implements RadarScanPresenter {
    /**
     * Created before view is assigned, but it reads view only when a callback fires.
     */
    public ConnectionListener listener = new ConnectionListener() {
        @Override
        public void onNetworksChanged(List<DmNetworkInfo> list) {
            if (list != null) {
                list.size();
                RadarFragment radarFragment = (RadarFragment) view;
                ArrayList<TaskEntry> arrayList = new ArrayList<>();
                for (DmNetworkInfo dmNetworkInfo : list) {
                    // Type 2 tells RadarFragment and AvatarUpdater that the payload is a
                    // DmNetworkInfo.
                    arrayList.add(new TaskEntry(dmNetworkInfo.name, dmNetworkInfo.deviceId, 2, dmNetworkInfo));
                }
                radarFragment.updateUsers(arrayList, 2);
            }
        }

        @Override
        public void onUsersChanged(List<DmWlanUser> list) {
            if (list != null) {
                list.size();
                // User lists are ignored while this device is already acting as sender or
                // receiver.
                if (!RoleState.getInstance().isSender() && !RoleState.getInstance().isReceiver()) {
                    RadarFragment radarFragment = (RadarFragment) view;
                    ArrayList<TaskEntry> arrayList = new ArrayList<>();
                    for (DmWlanUser dmWlanUser : list) {
                        arrayList.add(new TaskEntry(dmWlanUser.name, dmWlanUser.deviceId, 1, dmWlanUser));
                    }
                    radarFragment.updateUsers(arrayList, 1);
                }
            }
        }

        @Override
        public void onUserJoined(DmWlanUser dmWlanUser) {
            RadarFragment radarFragment = (RadarFragment) view;
            // new Handler() binds to the calling thread's Looper, so this callback has to arrive
            // on a thread that has one.
            new Handler().postDelayed(new FinishActivityRunnable(radarFragment), 300);
        }
    };
    public RadarScanView view;
    public SdkCore hotspot;

    public RadarScanPresenterImpl(RadarScanView radarScanView) {
        view = radarScanView;
        radarScanView.setPresenter(this);
        hotspot = SdkCore.getInstance();
    }

    @Override
    public void startScan(String str) {
        StringUtils2.log("enable hotspot scan with role: ", str, "jdoe");
        hotspot.addListener(listener);
        // Senders only resume scanning. Clients first enable WLAN in the engine settings and post
        // message 2015, then resume. Any other role registers the listener but does not scan.
        if ("role_sender".equals(str)) {
            hotspot.resumeScan();
        } else if ("role_client".equals(str)) {
            DmConnectionManager dmConnectionManager = hotspot.engine;
            dmConnectionManager.wifiSettings.wlanEnabled = true;
            dmConnectionManager.postMessage(2015, null);
            hotspot.resumeScan();
        }
    }

    @Override
    public void stopScan(String str) {
        // The listener is removed for every role. For clients, scanning stops before WLAN is
        // disabled and message 2015 is posted.
        hotspot.removeListener(listener);
        if ("role_sender".equals(str)) {
            hotspot.stopScan();
        } else if ("role_client".equals(str)) {
            hotspot.stopScan();
            DmConnectionManager dmConnectionManager = hotspot.engine;
            dmConnectionManager.wifiSettings.wlanEnabled = false;
            dmConnectionManager.postMessage(2015, null);
        }
    }

    @Override
    public void start() {
        // The role is read on each call, so stop acts on whatever role is current at that moment.
        startScan(RoleState.getInstance().role);
    }

    @Override
    public void stop() {
        stopScan(RoleState.getInstance().role);
    }
}
