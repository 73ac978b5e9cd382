/*
 * Handles calls on a dynamic proxy for the persistent-group listener. When
 * onPersistentGroupInfoAvailable arrives, it reads the group list through reflection and calls the
 * supplied delete method with each group's network id, using the holder's manager and channel. Any
 * failure stops the loop silently, and every call returns null.
 */
package app.wifi.direct;

import android.net.wifi.p2p.WifiP2pGroup;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Collection;

public class PersistentGroupHandler implements InvocationHandler {
	
	public final P2pManagerHolder manager;
	public final Method deleteMethod;
	
	public PersistentGroupHandler(P2pManagerHolder manager, Method deleteMethod) {
		this.manager = manager; 
		this.deleteMethod = deleteMethod;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getName().equals("onPersistentGroupInfoAvailable")) {
			try {
				Class persistentGroupListener = Class.forName("android.net.wifi.p2p.WifiP2pGroupList");
				Object instance = persistentGroupListener.cast(args[0]);
				Method getGroupList = persistentGroupListener.getMethod("getGroupList");
				Collection list = (Collection) getGroupList.invoke(instance);
				for (Object group : list) {
					Method getNetworkId = WifiP2pGroup.class.getMethod("getNetworkId");
					int networkId = (Integer) getNetworkId.invoke(group);
					// The null action listener means the outcome of each deletion is not observed.
					deleteMethod.invoke(manager.manager, manager.channel, networkId, null);
				}
			} catch (Exception ignored) {
			}
		}
		return null;
	}

}
