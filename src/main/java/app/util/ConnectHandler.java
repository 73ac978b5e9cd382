/*
 * Invocation handler for a dynamic proxy whose callbacks report a connection outcome: a call to
 * onSuccess stores true in the shared holder, any other method stores false, and then one thread
 * waiting on the holder is woken.
 */
package app.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import app.transfer.SdkCore;

/**
 * Handler of wifi connection.
 */
public class ConnectHandler implements InvocationHandler {

    public final WifiUtils.Holder holder;

    public ConnectHandler(WifiUtils.Holder holder) {
        this.holder = holder;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("onSuccess".equals(method.getName())) {
            if (SdkCore.debugEnabled) {
                Logger.logDebug("connect", "onSuccess");
            }
            this.holder.value = true;
        } else {
            if (SdkCore.debugEnabled) {
                Logger.logDebug("connect", "onFailure");
            }
            this.holder.value = false;
        }
        // The value is set before notify, so a woken waiter reads the new outcome.
        synchronized (this.holder) {
            this.holder.notify();
        }
        return null;
    }
}
