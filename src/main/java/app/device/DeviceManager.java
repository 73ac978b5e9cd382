/*
 * Lazily created singleton holding the "isfirst" SharedPreferences file and the device database
 * helper that DeviceListCallback writes into. hasUnclicked reads every stored device and reports
 * whether any is not enabled. The constructor reads AppContext.app, so that must be set before the
 * first getInstance call.
 */
package app.device;

import android.content.SharedPreferences;

import app.boot.AppContext;
import circle.comment.UserInfo;

import java.util.ArrayList;

public class DeviceManager {
    /**
     * Public and writable, so code outside getInstance can also replace it.
     */
    public static DeviceManager instance;
    public SharedPreferences preferences;
    public DeviceDbHelper deviceDb;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from each creating one.
     */
    public static DeviceManager getInstance() {
        if (instance == null){
            synchronized (DeviceManager.class){
                if (instance == null){
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    public DeviceManager() {
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = AppContext.app.getSharedPreferences("isfirst", 0);
        deviceDb = new DeviceDbHelper(AppContext.app,"zapyago_device.db");
    }

    /**
     * Returns true at the first device whose click is not "true". An empty table gives false.
     */
    public boolean hasUnclicked(){
        // The cast holds because loadDevices builds and returns an ArrayList.
        ArrayList<UserInfo> allDevices = (ArrayList<UserInfo>) deviceDb.loadDevices();
        if (allDevices.size() > 0){
            for (int i=0; i<allDevices.size(); i++) {
                if (!allDevices.get(i).enabled){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Notified by DeviceListCallback once a device-list request ends.
     */
    public interface DeviceListener{
        void onSuccess();
        void onFailure();
    }
}
