package app.ui.radar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.transfer.SdkCore;

import com.zenbezo.minishare.ui.activity.radar.RadarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadarScanPresenterImplTest {

    /** A client scan turns the WLAN scan flag of the engine on, and stopping turns it off. */
    @Test
    public void clientScanTogglesWlanFlag() {
        RadarFragment fragment = new RadarFragment();
        RadarScanPresenterImpl presenter = new RadarScanPresenterImpl(fragment);
        presenter.startScan("role_client");
        assertTrue(SdkCore.getInstance().engine.wifiSettings.wlanEnabled);
        presenter.stopScan("role_client");
        assertFalse(SdkCore.getInstance().engine.wifiSettings.wlanEnabled);
    }
}
