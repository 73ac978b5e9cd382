/*
 * Implements the two callbacks of interface a: method a writes a fixed line to the log under tag
 * aaa, method b receives the token with a Throwable. The constructor keeps nothing from its
 * Context.
 */
package app.im.mqtt.handler;

import android.content.Context;

import h.a.a.b.a.a;
import h.a.a.b.a.e_2;

import app.crash.Logger;

public class ConnectCallBackHandler implements a {
    public ConnectCallBackHandler(Context context) {
    }

    @Override // h.a.a.b.a.a
    public void a(e_2 asyncActionToken) {
        Logger.log("aaa", "ConnectCallBackHandler：       ");
    }

    @Override // h.a.a.b.a.a
    public void b(e_2 asyncActionToken, Throwable exception) {
        // the failure text is built but never logged
        String failure = "ConnectCallBackHandler/onFailure" + exception;
    }
}
