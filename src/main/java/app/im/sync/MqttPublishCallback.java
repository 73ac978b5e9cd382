/*
 * Logs the outcome of a publish: a() writes a success line and b() writes the error; no message
 * state changes.
 */
package app.im.sync;

import app.crash.Logger;

public class MqttPublishCallback implements h.a.a.b.a.a {
    public MqttPublishCallback(ImManager imManager) {
    }

    @Override
    public void a(h.a.a.b.a.e_2 token) {
        Logger.log("aaa", "publishMsg：       publish succeed:");
    }

    @Override
    public void b(h.a.a.b.a.e_2 token, Throwable error) {
        Logger.log("aaa", "publish failure :" + error);
    }
}
