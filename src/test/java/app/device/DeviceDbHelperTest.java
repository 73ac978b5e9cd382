package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import circle.comment.UserInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceDbHelperTest {

    static UserInfo device(String zid, long ts) throws Exception {
        return new UserInfo(new JSONObject().put("zidb", zid).put("ts", ts).put("dt", "2024-05-06").put("uuidb", "u-" + zid));
    }

    /** Devices from the server list are stored, read back, and a new one is marked unclicked. */
    @Test
    public void storesDevicesAndTheirClickState() throws Exception {
        DeviceDbHelper db = new DeviceDbHelper(RuntimeEnvironment.getApplication(), "devices.db");
        db.saveDevice(device("z1", 1000));
        db.saveDevice(device("z2", 2000));
        db.updateDeviceClick("z2", "false");

        List<UserInfo> all = db.loadDevices();
        assertEquals(2, all.size());
        UserInfo z1 = all.get(0).name.equals("z1") ? all.get(0) : all.get(1);
        UserInfo z2 = z1 == all.get(0) ? all.get(1) : all.get(0);
        assertEquals(1000, z1.timestamp);
        assertEquals("u-z1", z1.uuid);
        assertTrue(z1.enabled);
        assertFalse(z2.enabled);

        assertTrue(db.loadDevice("z1").enabled);
        assertFalse(db.loadDevice("z2").enabled);
        assertNull(db.loadDevice("nope"));
    }

    @Test
    public void savingAgainReplacesTheRowAndClicksIt() throws Exception {
        DeviceDbHelper db = new DeviceDbHelper(RuntimeEnvironment.getApplication(), "devices2.db");
        db.saveDevice(device("z1", 1000));
        db.updateDeviceClick("z1", "false");
        db.saveDevice(device("z1", 3000));
        List<UserInfo> all = db.loadDevices();
        assertEquals(1, all.size());
        assertEquals(3000, all.get(0).timestamp);
        assertTrue(all.get(0).enabled);
    }
}
