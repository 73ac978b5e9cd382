/*
 * Looks up hidden storage-volume methods by reflection once, when the class loads, and offers
 * helpers that call them without throwing. Each Method field is null when its class or method is
 * absent on the running platform. The invoke helpers turn a null method or any thrown exception
 * into null, false or a default the caller chooses, so callers check results instead of catching
 * errors.
 */
package app.usb;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

public class StorageReflect {

    public static final Method getVolumesMethod;
    public static final Method getDiskMethod;
    public static final Method infoPathMethod;
    public static final Method volumePathMethod;
    public static final Method isPrimaryMethod;
    public static final Method getStateMethod;
    public static final Method getUuidMethod;
    public static final Method getDescriptionMethod;
    public static final Method isRemovableMethod;
    public static final Method getVolumeListMethod;

    static {
        // A failed class lookup leaves clazz or clazz2 null, and getMethodOrNull then returns null
        // for every method on that class.
        Class clazz = null;
        Class clazz2 = null;
        try {
            clazz2 = Class.forName("android.os.storage.StorageVolume");
        } catch (ClassNotFoundException e) {
        }
        volumePathMethod = getMethodOrNull(clazz2, "getPath");
        isPrimaryMethod = getMethodOrNull(clazz2, "isPrimary");
        getStateMethod = getMethodOrNull(clazz2, "getState");
        getUuidMethod = getMethodOrNull(clazz2, "getUuid");
        getDescriptionMethod = getMethodOrNull(clazz2, "getDescription", Context.class);
        isRemovableMethod = getMethodOrNull(clazz2, "isRemovable");
        // getVolumeListMethod is looked up on the public StorageManager class, so it does not
        // depend on finding StorageVolume above.
        getVolumeListMethod = getMethodOrNull(StorageManager.class, "getVolumeList");
        try {
            clazz = Class.forName("android.os.storage.VolumeInfo");
        } catch (ClassNotFoundException e2) {
        }
        getVolumesMethod = getMethodOrNull(StorageManager.class, "getVolumes");
        getDiskMethod = getMethodOrNull(clazz, "getDisk");
        infoPathMethod = getMethodOrNull(clazz, "getPath");
    }

    /**
     * Looks up a public method, inherited ones included, by name and parameter types; a null class
     * or a missing method gives null.
     */
    public static Method getMethodOrNull(Class<?> cls, String str, Class<?>... clsArr) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod(str, clsArr);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static Object invokeQuietly(Method method, Object obj, Object... objArr) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(obj, objArr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any result that is not a Boolean counts as false, including null from a missing method or a
     * failed call.
     */
    public static boolean invokeBoolean(Method method, Object obj) {
        Object invokeQuietly = invokeQuietly(method, obj, new Object[0]);
        if (invokeQuietly instanceof Boolean) {
            return (Boolean) invokeQuietly;
        }
        return false;
    }

    /**
     * Returns a String result as-is and any other non-null result through toString(); the fallback
     * str is returned only when the call produced null, failed or had no method.
     */
    public static String invokeString(Method method, Object obj, String str, Object... objArr) {
        Object invokeQuietly = invokeQuietly(method, obj, objArr);
        if (invokeQuietly instanceof String) {
            return (String) invokeQuietly;
        }
        return invokeQuietly != null ? invokeQuietly.toString() : str;
    }


}
