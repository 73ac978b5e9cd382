package com.brivanix.sdk.api;

/** The state of the link layer's state machine: idle, or which kind of group it is starting or joining. */
public enum DmConnectionState {
    STATE_IDLE,
    STATE_INIT,
    STATE_WIFI_START,
    STATE_WIFI_JOIN,
    STATE_P2P_START,
    STATE_P2P_JOIN,
    STATE_WLAN_START,
    STATE_WLAN_JOIN
}
