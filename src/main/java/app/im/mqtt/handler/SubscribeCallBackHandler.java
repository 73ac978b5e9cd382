/*
 * Writes subscribe results to the log under tag aaa: method a logs success, method b logs the
 * exception. The Context argument is not stored.
 */
package app.im.mqtt.handler;

import android.content.Context;

import h.a.a.b.a.a;
import h.a.a.b.a.e_2;

import app.crash.Logger;

public class SubscribeCallBackHandler implements a {
    public SubscribeCallBackHandler(Context context) {
    }

    @Override // h.a.a.b.a.a
    public void a(e_2 asyncActionToken) {
        Logger.log("aaa", "startSubcribe   succeed：       ");
    }

    @Override // h.a.a.b.a.a
    public void b(e_2 asyncActionToken, Throwable exception) {
        Logger.log("aaa", "startSubcribe   onFailure：       " + exception);
    }
}
