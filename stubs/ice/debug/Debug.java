/*
 * Stand-in for the browser core's debug switches: the flags come from the system properties
 * ice.debug.trace and ice.debug.ex, and the output goes to stderr.
 */
package ice.debug;

public class Debug {

    public static boolean trace = Boolean.getBoolean("ice.debug.trace");
    public static boolean ex = Boolean.getBoolean("ice.debug.ex");

    public static void trace(String msg) {
        System.err.println(msg);
    }

    public static void ex(Throwable t) {
        t.printStackTrace();
    }
}
