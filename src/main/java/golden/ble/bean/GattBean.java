/*
 * Describes one GATT node by UUID, node kind and an int type, and stores a child list both on
 * itself and in the shared CacheStore map under a key the caller gives, so any GattBean can read
 * it back.
 */
package golden.ble.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GattBean {
    private GattNodeType nodeType;
    private UUID uuid;
    private int type;
    private CacheStore cacheStore = CacheStore.getInstance();
    public String gattServicesKey = "GattServices";
    private ArrayList list;

    /**
     * Returns null when the key has no entry.
     */
    public List getCachedList(String value) {

        if (cacheStore != null && (cacheStore.getMap().containsKey(value))) {
            return (List) cacheStore.getMap().get(value);
        }
        return null;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNodeType(GattNodeType nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * Both places hold the same list reference.
     */
    public void putList(ArrayList list, String value) {
        this.list = list;
        cacheStore.getMap().put(value, list);
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public List getList() {
        return list;
    }

    public int getType() {
        return type;
    }
}
