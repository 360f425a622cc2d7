/*
 * Maps string keys to qb components. Registering a new component under a key calls v() on the
 * component it replaces, and clear() calls o() on every component before emptying the map.
 */
package app.live;

import java.util.HashMap;

public class ComponentRegistry {

    public final HashMap<String, qb> map = new HashMap<>();

    public final void register(String key, qb component) {
        qb oldComponent = map.put(key, component);
        if (oldComponent != null) {
            oldComponent.v();
        }
    }

    public final qb lookup(String key) {
        return map.get(key);
    }

    public final void clear() {
        for (qb component : map.values()) {
            component.o();
        }
        map.clear();
    }
}
