package common.app.main.ui.screens.records.entity;

/**
 * One recent peer device in the transfer history: its id, shown name and last transfer time.
 */
public class DeviceEntity {
    public String deviceId;
    public String deviceName;
    public String lastTransTime;

    public DeviceEntity(String deviceId, String deviceName, String lastTransTime) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.lastTransTime = lastTransTime;
    }
}
