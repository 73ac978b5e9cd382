package app.transfer.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.net.ServerConfig;
import app.start.HostResources;

import cloud.CloudServer;

import com.zenbezo.minishare.ui.activity.transdevice.TransferDeviceActivity;
import com.zenbezo.minishare.ui.activity.transdevice.TransferDeviceListFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recent transfer devices come from the backend; the screen loads them, then refreshes once. */
@RunWith(RobolectricTestRunner.class)
public class TransferDeviceListTest {
    CloudServer server;
    String backend;

    @Before
    public void setUp() throws Exception {
        HostResources.fix(RuntimeEnvironment.getApplication());
        server = new CloudServer();
        backend = ServerConfig.backend;
        ServerConfig.backend = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
        ServerConfig.backend = backend;
    }

    /** Opens the screen and waits for the first load and the refresh task's load to be shown. */
    TransferDeviceListFragment open() throws Exception {
        TransferDeviceListFragment fragment = Robolectric.buildActivity(TransferDeviceActivity.class).setup().get().listFragment;
        for (int i = 0; i < 400 && (server.requestsTo("/equip/transferUsers").size() < 2 || fragment.swipeRefresh.isRefreshing()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(2, server.requestsTo("/equip/transferUsers").size());
        return fragment;
    }

    @Test
    public void listsTheDevicesTheBackendKnows() throws Exception {
        server.json("/equip/transferUsers", "{\"zids\":[{\"zidb\":\"Amy\",\"ts\":1},{\"zidb\":\"Bob\",\"ts\":2}]}");
        TransferDeviceListFragment fragment = open();
        assertEquals("Recent devices (2)", fragment.deviceNumText.getText().toString());
        assertEquals(2, fragment.adapter.getItemCount());
        assertEquals("Bob", fragment.adapter.items.get(1).name);
    }

    @Test
    public void failedLoadShowsNoDevicesAndTheFailureRow() throws Exception {
        TransferDeviceListFragment fragment = open();
        assertEquals("Recent devices (0)", fragment.deviceNumText.getText().toString());
        assertEquals(1, fragment.adapter.getItemCount());
        assertTrue(fragment.adapter.items.get(0) instanceof TransferDeviceItem);
    }
}
