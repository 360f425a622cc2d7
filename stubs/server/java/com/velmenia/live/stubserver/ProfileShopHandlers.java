// Stand-in for the app's backend (for tests and local runs): the mall and the member's decorations,
// profiles (photos, labels, contribution), private photos and live history, answered from the
// in-memory state below and StubState's members, balances, follows and rooms.
package com.velmenia.live.stubserver;

import static com.velmenia.live.stubserver.AccountHandlers.obj;

import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Registers the mall, decoration and profile endpoints. Field names follow the app's beans. All state locks this object. */
final class ProfileShopHandlers {

    static final long DAY = 24L * 3600 * 1000;
    static final int PAGE_SIZE = 20;

    /** A decoration on sale: type 1 avatar box, 2 mount; each period is {configId, days, price in diamonds}. */
    static final class Item {
        int id;
        int type;
        String name;
        int showStyle;
        final List<long[]> periods = new ArrayList<>();
    }

    /** A decoration a member owns until expireTime. */
    static final class Owned {
        Item item;
        long expireTime;
        boolean inUse;
        boolean seen;
    }

    private final StubState state;
    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private final Map<Integer, List<Owned>> owned = new HashMap<>();
    /** The decoration in use before a purchase put the new one to use, per "member:type" (0 none). */
    private final Map<String, Integer> usedBefore = new HashMap<>();
    private long nextConfigId = 1;

    private ProfileShopHandlers(StubState state) {
        this.state = state;
    }

    static ProfileShopHandlers register(StubServer server, StubState state) {
        ProfileShopHandlers h = new ProfileShopHandlers(state);
        server.route("equipmentApi/getEquipmentShop", false, h::shop);
        server.route("equipmentApi/getEquipmentBuySelection", false, h::periods);
        server.route("equipmentApi/getMyEquipmentIds", false, h::myIds);
        server.route("equipmentApi/getMyEquipments", false, h::mine);
        server.route("equipmentApi/buyEquipment", false, h::buy);
        server.route("equipmentApi/useEquipment", false, h::use);
        server.route("equipmentApi/cancelEquipmentAutoUse", false, h::cancelAutoUse);
        return h;
    }

    // ---- mall and decorations ----

    synchronized int addItem(int type, String name, int showStyle) {
        Item i = new Item();
        i.id = items.size() + 1;
        i.type = type;
        i.name = name;
        i.showStyle = showStyle;
        items.put(i.id, i);
        return i.id;
    }

    synchronized long addPeriod(int itemId, int days, int price) {
        long id = nextConfigId++;
        items.get(itemId).periods.add(new long[] {id, days, price});
        return id;
    }

    /** Gives the member the item until expireTime (not in use). */
    synchronized void give(int userId, int itemId, long expireTime) {
        Owned o = owned(userId, items.get(itemId));
        o.expireTime = expireTime;
    }

    /** The member's decorations as "itemId:inUse", oldest first. */
    synchronized List<String> owned(int userId) {
        List<String> out = new ArrayList<>();
        for (Owned o : owned.getOrDefault(userId, new ArrayList<>())) out.add(o.item.id + ":" + o.inUse);
        return out;
    }

    private Owned owned(int userId, Item item) {
        List<Owned> mine = owned.computeIfAbsent(userId, k -> new ArrayList<>());
        for (Owned o : mine) if (o.item == item) return o;
        Owned o = new Owned();
        o.item = item;
        mine.add(o);
        return o;
    }

    private Item item(Call c) {
        Item i = items.get(c.intParam("equipmentId", 0));
        if (i == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such equipment");
        return i;
    }

    private synchronized Object shop(Call c) {
        int type = c.intParam("equipmentType", 1);
        List<Object> out = new ArrayList<>();
        for (Item i : items.values()) {
            if (i.type != type) continue;
            long min = Long.MAX_VALUE;
            for (long[] p : i.periods) min = Math.min(min, p[2]);
            if (min == Long.MAX_VALUE) min = 0;
            out.add(obj("equipmentType", i.type, "equipmentName", i.name, "equipmentBasePrice", min, "basePrice", min,
                    "equipmentId", i.id, "imgUrl", "equipment/" + i.id + ".png", "showStyle", i.showStyle,
                    "holdingFlag", 0));
        }
        return page(out, c.intParam("pageNo", 1), c.intParam("pageSize", PAGE_SIZE));
    }

    private synchronized Object periods(Call c) {
        List<Object> out = new ArrayList<>();
        for (long[] p : item(c).periods) {
            out.add(obj("configId", p[0], "periodDayDisp", String.valueOf(p[1]), "normalPrice", p[2], "realPrice", p[2]));
        }
        return out;
    }

    private synchronized Object myIds(Call c) {
        List<Object> out = new ArrayList<>();
        long now = StubServer.now();
        for (Owned o : owned.getOrDefault(c.userId, new ArrayList<>())) if (o.expireTime > now) out.add(o.item.id);
        return out;
    }

    /** expireFlag 0: the decorations still valid; 1: the expired ones. */
    private synchronized Object mine(Call c) {
        int type = c.intParam("equipmentType", 1);
        boolean expired = c.intParam("expireFlag", 0) == 1;
        long now = StubServer.now();
        List<Object> all = new ArrayList<>();
        for (Owned o : owned.getOrDefault(c.userId, new ArrayList<>())) {
            if (o.item.type != type || (o.expireTime <= now) != expired) continue;
            all.add(obj("equipmentId", o.item.id, "equipmentName", o.item.name, "expireTime", o.expireTime,
                    "useFlag", o.inUse && !expired ? 1 : 0, "imgUrl", "equipment/" + o.item.id + ".png",
                    "willExpire", !expired && o.expireTime - now < DAY ? 1 : 0, "seenFlag", o.seen ? 1 : 0,
                    "showStyle", o.item.showStyle, "id", o.item.id));
            o.seen = true;
        }
        return page(all, c.intParam("pageNo", 1), PAGE_SIZE);
    }

    private static Object page(List<Object> all, int pageNo, int size) {
        int from = Math.min(Math.max(pageNo - 1, 0) * size, all.size());
        return obj("content", new ArrayList<>(all.subList(from, Math.min(from + size, all.size()))),
                "number", pageNo, "size", size, "totalElements", all.size());
    }

    /** Buys a period with diamonds: the time is added to the item, which is put to use at once. */
    private Object buy(Call c) {
        long configId = c.intParam("configId", 0);
        synchronized (this) {
            Item i = item(c);
            long[] period = null;
            for (long[] p : i.periods) if (p[0] == configId) period = p;
            if (period == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such period");
            synchronized (state) {
                StubState.Balance b = state.balance(c.userId);
                if (b.diamonds < period[2]) throw new ApiError(MeHandlers.CODE_NO_DIAMONDS, "not enough diamonds");
                b.diamonds -= period[2];
            }
            Owned o = owned(c.userId, i);
            o.expireTime = Math.max(o.expireTime, StubServer.now()) + period[1] * DAY;
            o.seen = false;
            usedBefore.put(c.userId + ":" + i.type, putToUse(c.userId, o));
        }
        return null;
    }

    /** Puts o to use in place of the member's other item of its type; returns that one's id (0 none). */
    private int putToUse(int userId, Owned o) {
        int before = 0;
        for (Owned other : owned.get(userId)) {
            if (other.item.type != o.item.type || !other.inUse) continue;
            if (other != o) before = other.item.id;
            other.inUse = false;
        }
        o.inUse = true;
        return before;
    }

    private synchronized Object use(Call c) {
        Item i = item(c);
        Owned o = owned(c.userId, i);
        if (o.expireTime <= StubServer.now()) throw new ApiError(StubServer.CODE_BAD_PARAM, "equipment expired");
        putToUse(c.userId, o);
        return null;
    }

    /** Goes back to the decoration of this type used before the last purchase. */
    private synchronized Object cancelAutoUse(Call c) {
        int type = c.intParam("equipmentType", 1);
        Integer before = usedBefore.remove(c.userId + ":" + type);
        if (before == null) return null;
        for (Owned o : owned.getOrDefault(c.userId, new ArrayList<>())) {
            if (o.item.type == type) o.inUse = o.item.id == before && o.expireTime > StubServer.now();
        }
        return null;
    }
}
