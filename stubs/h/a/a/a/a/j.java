// Stand-in for paho's Android MqttTokenAndroid under its short name: an action of the Android client, telling its listener on the main thread.
package h.a.a.a.a;

import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.android.service.MqttAndroidClient;

import h.a.a.b.a.a;
import h.a.a.b.a.c_2;

public class j implements c_2 {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final MqttAndroidClient client;
    public final Object userContext;
    public final a listener;
    public final String[] topics;
    private volatile boolean complete;
    private volatile Throwable exception;

    public j(MqttAndroidClient client, Object userContext, a listener, String[] topics) {
        this.client = client;
        this.userContext = userContext;
        this.listener = listener;
        this.topics = topics;
    }

    public boolean isComplete() {
        return complete;
    }

    public Throwable getException() {
        return exception;
    }

    /** The action succeeded. */
    public void succeeded() {
        complete = true;
        if (listener != null) {
            MAIN.post(() -> listener.a(this));
        }
    }

    /** The action failed. */
    public void failed(Throwable e) {
        complete = true;
        exception = e;
        if (listener != null) {
            MAIN.post(() -> listener.b(this, e));
        }
    }

    /** A paho listener that completes this token. */
    public org.eclipse.paho.client.mqttv3.IMqttActionListener mqttListener() {
        return new org.eclipse.paho.client.mqttv3.IMqttActionListener() {
            @Override
            public void onSuccess(org.eclipse.paho.client.mqttv3.IMqttToken token) {
                succeeded();
            }

            @Override
            public void onFailure(org.eclipse.paho.client.mqttv3.IMqttToken token, Throwable e) {
                failed(e);
            }
        };
    }
}
