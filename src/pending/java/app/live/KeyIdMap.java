/*
 * Two-way map between integer ids and cache keys, where each key is flattened to a
 * prefix+name+suffix string. put and removeById keep keyToId and idToKey in step.
 */
package app.live;

import android.util.SparseArray;

import java.util.HashMap;

public class KeyIdMap {

    public final HashMap<String, Integer> keyToId;
    public final SparseArray<String> idToKey;

    public KeyIdMap() {
        this(new HashMap<String, Integer>(), new SparseArray<String>());
    }

    public KeyIdMap(HashMap<String, Integer> keyToId, SparseArray<String> idToKey) {
        this.keyToId = keyToId;
        this.idToKey = idToKey;
    }

    public void put(CacheKey cacheKey, int id) {
        String key = keyOf(cacheKey);
        // When a key gets a new id, the old id's reverse entry is removed. Example: put(k,1) then
        // put(k,2) leaves only id 2 mapped to k.
        Integer oldId = keyToId.put(key, id);
        if (oldId != null) {
            idToKey.remove(oldId);
        }
        idToKey.put(id, key);
    }

    public Integer getId(CacheKey cacheKey) {
        Integer id = keyToId.get(keyOf(cacheKey));
        return id != null ? id : null;
    }
    public String keyOf(CacheKey cacheKey) {
        return cacheKey.getPrefix() + cacheKey.getName() + cacheKey.getSuffix();
    }
    public void removeById(int jobId) {
        // An unknown id finds no key, so nothing is removed.
        String key = idToKey.get(jobId);
        if (key != null) {
            keyToId.remove(key);
            idToKey.remove(jobId);
        }
    }
}
