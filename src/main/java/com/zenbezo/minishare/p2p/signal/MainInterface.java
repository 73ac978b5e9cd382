package com.zenbezo.minishare.p2p.signal;

/**
 * The peer signalling layer's interface to the screens.
 */
public interface MainInterface {

    /**
     * Events reported by the peer signalling layer, covering connection state, metadata arrival and
     * transfer progress.
     */
    enum PeerEvent {
        EVENT_DATA_CHANNEL_OPEN, //数据通道已经打开
        EVENT_CONNECTED, //连接上接收端
        EVENT_DISCONNECTED, //接收端断开
        EVENT_GET_META_DATA, //获取到了meta信息
        EVENT_TRANSFER_PROCESS, //传输进度
        EVENT_TRANSFER_FINISH, //传输结束
        EVENT_CONNECT_FAILED //连接失败
    }
}
