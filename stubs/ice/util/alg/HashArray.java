/*
 * Stand-in for the browser core's keyed table: get and put over a hash map.
 */
package ice.util.alg;

import java.util.HashMap;

public class HashArray {

    private final HashMap map = new HashMap();

    public Object get(Object key) {
        return map.get(key);
    }

    public void put(Object key, Object value) {
        map.put(key, value);
    }
}
