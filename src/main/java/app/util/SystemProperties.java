/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class,
 * which the static initializer loads once. If that class is absent, the field stays null and every
 * getter's catch turns the resulting exception into an empty string or the caller's default.
 */
package app.util;

public class SystemProperties {
    public static final Class<?> systemPropertiesClass;

    static {
        Class<?> clazz = null;
        try {
            clazz = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {}
        systemPropertiesClass = clazz;
    }

    public static String getProperty(String key) {
        try {
            return (String) systemPropertiesClass.getMethod("get", String.class).invoke(null, new Object[]{key});
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean getBooleanProperty(String key, boolean defaultValue) {
        try {
            return ((Boolean) systemPropertiesClass.getMethod("getBoolean", String.class, Boolean.TYPE).invoke(null, new Object[]{key, Boolean.valueOf(defaultValue)})).booleanValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
