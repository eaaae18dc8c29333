/*
 * Stand-in for the browser core's settings: reads system properties.
 */
package ice.util;

public class Defs {

    public static String sysProperty(String name, String def) {
        return System.getProperty(name, def);
    }

    public static boolean sysPropertyBoolean(String name) {
        return sysPropertyBoolean(name, false);
    }

    public static boolean sysPropertyBoolean(String name, boolean def) {
        String value = System.getProperty(name);
        return value == null ? def : Boolean.valueOf(value.trim()).booleanValue();
    }
}
