package com.brivanix.sdk.api;

/** The state the link layer reports to its listeners for the current start, join or stop command. */
public enum DmSDKState {
    STATE_STOPPED,
    STATE_CANCEL,
    STATE_WIFI_STARTING,
    STATE_WIFI_STARTED,
    STATE_WIFI_LINKING,
    STATE_WIFI_LINKED,
    STATE_P2P_STARTING,
    STATE_P2P_STARTED,
    STATE_WLAN_LINKED,
    STATE_HMS_LINKING
}
