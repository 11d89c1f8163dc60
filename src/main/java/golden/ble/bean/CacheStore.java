/*
 * Shares one raw HashMap across the process through a lazily created single instance.
 */
package golden.ble.bean;

import java.util.HashMap;

public class CacheStore {
    private static CacheStore instance;
    private HashMap map = new HashMap();

    /**
     * The first call creates the instance; later calls return that same one.
     */
    public static CacheStore getInstance() {
        if (instance == null) {
            instance = new CacheStore();
            return instance;
        }
        return instance;
    }

    public HashMap getMap() {
        return map;
    }
}
