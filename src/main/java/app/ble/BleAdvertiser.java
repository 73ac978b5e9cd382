package app.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.connection.BitMask;
import app.transfer.SdkCore;
import app.transfer.Session;
import app.util.Logger;
import app.wifi.BroadcastHub;
import app.wifi.broadcast.BroadcastListener;

import java.lang.ref.WeakReference;

@SuppressLint("MissingPermission,NewApi")
public class BleAdvertiser implements BroadcastListener, Handler.Callback {
    public Handler handler;
    public BitMask mask;
    public int state;
    public Context context;
    public Session payload;
    public AdvertiseSession advertiser;
    public BluetoothAdapter adapter;
    public boolean ready;

    public BleAdvertiser(Context context, Looper looper) {
        this.context = context;
        this.mask = new BitMask();
        this.mask.setBit(0);
        this.handler = new Handler(looper, this);
        this.ready = false;
        if (!context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            this.mask.setBit(4);
            return;
        }
        if (this.adapter == null) {
            BluetoothAdapter adapter = null;
            try {
                adapter = BluetoothAdapter.getDefaultAdapter();
            } catch (Throwable th) {
            }
            this.adapter = adapter;
            if (adapter == null) {
                this.mask.setBit(4);
            } else {
                this.ready = true;
            }
        }
    }

    @Override
    public void onBroadcast(int event, Intent intent) {
        if (event == 3) {
            int state = 10;
            if (intent != null && intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 10) == 12) {
                state = 12;
            }
            if (this.state != state) {
                this.state = state;
                if (state == 12) {
                    this.handler.sendMessage(this.handler.obtainMessage(0, 3, 0, null));
                } else {
                    this.handler.sendMessage(this.handler.obtainMessage(0, 4, 0, null));
                }
            }
        }
    }

    public synchronized void addReason(int reason) {
        boolean empty = this.mask.isEmpty();
        this.mask.bits = 1 << reason | this.mask.bits;
        if (empty) {
            this.handler.removeMessages(0);
            Handler handler = this.handler;
            handler.sendMessage(handler.obtainMessage(0, 1, 0, null));
        }
    }

    public final void startAdvertising() {
        if (this.advertiser != null) {
            if (SdkCore.debugEnabled) {
                Logger.logDebug("WiFiAdv", "startAdvertising");
            }
            this.advertiser.start();
        }
    }

    public final void stopAdvertising() {
        if (this.advertiser != null) {
            if (SdkCore.debugEnabled) {
                Logger.logDebug("WiFiAdv", "stopAdvertising");
            }
            this.advertiser.stop();
        }
    }

    public synchronized void removeReason(int reason) {
        boolean empty = this.mask.isEmpty();
        this.mask.bits = ~(1 << reason) & this.mask.bits;
        if (!empty && this.mask.isEmpty()) {
            this.handler.removeMessages(0);
            Handler handler = this.handler;
            handler.sendMessage(handler.obtainMessage(0, 0, 0, null));
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        int what = message.what;
        if (what == 0) {
            int arg1 = message.arg1;
            if (arg1 == 0) {
                this.state = -1;
                BroadcastHub.EventRequest eventRequest = new BroadcastHub.EventRequest();
                eventRequest.addEvent(3);
                BroadcastHub.getInstance().register(this, eventRequest);
                if (this.payload != null) {
                    AdvertiseSession advertiseSession = new AdvertiseSession(this.payload, this.handler, this.adapter);
                    this.advertiser = advertiseSession;
                    advertiseSession.advData.buildAdvertiseData(advertiseSession.payload, -1, 24, 29);
                    startAdvertising();
                }
            } else if (arg1 == 1) {
                BroadcastHub.getInstance().unregister(this);
                stopAdvertising();
                this.advertiser = null;
            } else if (arg1 == 3) {
                startAdvertising();
            } else if (arg1 == 4) {
                stopAdvertising();
            } else if (arg1 == 2) {
                Object obj = message.obj;
                AdvertiseSession current = this.advertiser;
                if (obj == current && current != null) {
                    int retries = current.retryCount + 1;
                    current.retryCount = retries;
                    if (retries < 5) {
                        current.start();
                    } else {
                        current.stop();
                    }
                }
            } else if (arg1 == 5) {
                Object obj = message.obj;
                AdvertiseSession current = this.advertiser;
                if (obj == current && current != null && current.phase != 24) {
                    current.phase = 24;
                    current.advData.buildAdvertiseData(current.payload, 0, 20, 24);
                    current.start();
                }
            }
        } else if (what == 1) {
            Session session = (Session) message.obj;
            this.payload = session;
            if (session == null || this.advertiser == null) {
                stopAdvertising();
            } else {
                stopAdvertising();
                AdvertiseSession advertiseSession = new AdvertiseSession(session, this.handler, this.adapter);
                this.advertiser = advertiseSession;
                advertiseSession.advData.buildAdvertiseData(advertiseSession.payload, -1, 24, 29);
                startAdvertising();
            }
        }
        return true;
    }

    public static class AdvertiseSession {
        public BluetoothAdapter adapter;
        public AdvDataCodec advData;
        public AdvertiseCallback callback = new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                Handler handler = AdvertiseSession.this.handlerRef.get();
                if (handler != null) {
                    if (errorCode == 1) {
                        handler.sendMessage(handler.obtainMessage(0, 5, 0, AdvertiseSession.this));
                    } else {
                        handler.sendMessage(handler.obtainMessage(0, 2, 0, AdvertiseSession.this));
                    }
                }
            }

            @Override
            public void onStartSuccess(AdvertiseSettings advertiseSettings) {
                super.onStartSuccess(advertiseSettings);
            }
        };
        public WeakReference<Handler> handlerRef;
        public int phase = 29;
        public Session payload;
        public int retryCount = 0;

        public AdvertiseSession(Session session, Handler handler, BluetoothAdapter bluetoothAdapter) {
            this.payload = session;
            this.advData = new AdvDataCodec();
            this.handlerRef = new WeakReference<>(handler);
            this.adapter = bluetoothAdapter;
        }

        public void start() {
            stop();
            BluetoothAdapter bluetoothAdapter = this.adapter;
            if (bluetoothAdapter != null && !this.advData.dirty && bluetoothAdapter.isEnabled()) {
                AdvertiseSettings settings = new AdvertiseSettings.Builder().setConnectable(false).setTimeout(0).setAdvertiseMode(1).setTxPowerLevel(1).build();
                try {
                    BluetoothLeAdvertiser bluetoothLeAdvertiser = this.adapter.getBluetoothLeAdvertiser();
                    if (bluetoothLeAdvertiser != null) {
                        AdvDataCodec advDataCodec = this.advData;
                        bluetoothLeAdvertiser.startAdvertising(settings, advDataCodec.advData, advDataCodec.scanResponse, this.callback);
                    }
                } catch (Exception e) {
                    Logger.logWarning("BLE", "startAdvertising: " + e);
                    Handler handler = this.handlerRef.get();
                    if (handler != null) {
                        handler.sendMessageDelayed(handler.obtainMessage(0, 2, 0, this), 1000);
                    }
                }
            }
        }

        public void stop() {
            if (this.adapter != null) {
                try {
                    BluetoothLeAdvertiser bluetoothLeAdvertiser = this.adapter.getBluetoothLeAdvertiser();
                    if (bluetoothLeAdvertiser != null) {
                        bluetoothLeAdvertiser.stopAdvertising(this.callback);
                    }
                } catch (Exception e) {
                    Logger.logWarning("BLE", "stopAdvertising: " + e);
                }
            }
        }
    }
}
