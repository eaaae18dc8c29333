/*
 * Stand-in for the browser core's Java version check: reads java.specification.version.
 */
package ice.util;

public class JavaVersion {

    public static boolean isV14orGreater() {
        String v = System.getProperty("java.specification.version", "1.4");
        // From 9 on the version has no "1." prefix.
        return !v.startsWith("1.") || v.compareTo("1.4") >= 0;
    }
}
