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
    /** Rule of this stand-in: opening another member's private photos costs this many diamonds once. */
    static final int UNLOCK_PHOTOS_DIAMONDS = 20;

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
        server.route("member/uploadHeadImage", false, h::uploadHeadImage);
        server.route("member/delHeadImage", false, h::deleteHeadImage);
        server.route("member/headImageExchange", false, h::sortHeadImages);
        server.route("memberLabel/list", false, h::labelCatalog);
        server.route("memberLabel/save", false, h::saveLabels);
        server.route("gift/contribution/top3", false, h::topThree);
        server.route("memberPrivateInfo/getMemberPrivateImage", false, h::privateImages);
        server.route("memberPrivateInfo/uploadPrivateImage", false, h::uploadPrivateImages);
        server.route("room/history", false, h::roomHistory);
        return h;
    }

    // ---- profiles ----

    /** Adds to a member's detail what the viewer sees of the profile: photos, labels, follows and the live room. */
    static Map<String, Object> profile(StubState state, Integer viewerId, StubState.User u, Map<String, Object> m) {
        synchronized (state) {
            List<Object> photos = new ArrayList<>();
            for (StubState.HeadImage i : state.headImages.getOrDefault(u.id, new ArrayList<>())) {
                photos.add(obj("imageId", i.imageId, "headImageUrl", i.url));
            }
            int following = 0;
            for (String pair : state.follows) if (pair.startsWith(u.id + ":")) following++;
            StubState.Room r = state.roomOf(u.id);
            m.putAll(obj("headImages", photos, "labels", new ArrayList<>(state.memberLabels.getOrDefault(u.id, new ArrayList<>())),
                    "isFollowMember", viewerId != null && state.follows(viewerId, u.id) ? 1 : 0,
                    "followNum", following, "fanNum", state.followerCount(u.id), "liveStatus", r == null ? 1 : 0,
                    "privateImageNum", state.privatePhotos.getOrDefault(u.id, new ArrayList<>()).size(),
                    "roomInfo", r == null ? null : obj("roomId", r.roomId, "roomNo", r.roomNo, "roomOwnerId", r.hostId,
                            "roomOwnerNickName", u.nickName, "roomOwnerProfilePicture", u.profilePicture,
                            "roomImageUrl", r.imageUrl, "roomName", r.title, "roomType", r.type == 1 ? 1 : 0)));
            return m;
        }
    }

    private long nextImageId = 1;

    private List<StubState.HeadImage> photos(int userId) {
        return state.headImages.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** The member's photos as the editor lists them; the first one becomes the profile picture. */
    private Object photoList(int userId) {
        List<Object> out = new ArrayList<>();
        List<StubState.HeadImage> mine = photos(userId);
        for (StubState.HeadImage i : mine) out.add(obj("imageId", i.imageId, "headImageUrl", i.url));
        if (!mine.isEmpty()) state.user(userId).profilePicture = mine.get(0).url;
        return out;
    }

    private Object uploadHeadImage(Call c) {
        String url = c.require("imageUrl");
        synchronized (state) {
            StubState.HeadImage i = new StubState.HeadImage();
            i.imageId = nextImageId++;
            i.url = url;
            photos(c.userId).add(i);
            return photoList(c.userId);
        }
    }

    private Object deleteHeadImage(Call c) {
        long id = c.intParam("imageId", 0);
        synchronized (state) {
            if (!photos(c.userId).removeIf(i -> i.imageId == id)) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such image");
            return photoList(c.userId);
        }
    }

    /** imageIds: the member's photo ids, comma-joined, in the new order. */
    private Object sortHeadImages(Call c) {
        List<StubState.HeadImage> sorted = new ArrayList<>();
        synchronized (state) {
            List<StubState.HeadImage> mine = photos(c.userId);
            for (String id : c.require("imageIds").split(",")) {
                for (StubState.HeadImage i : mine) if (id.trim().equals(String.valueOf(i.imageId))) sorted.add(i);
            }
            if (sorted.size() != mine.size()) throw new ApiError(StubServer.CODE_BAD_PARAM, "the ids are not the member's photos");
            mine.clear();
            mine.addAll(sorted);
            return photoList(c.userId);
        }
    }

    /** Member labels on offer: {id, typeId, name, language}. */
    private final List<Object[]> labels = new ArrayList<>();

    synchronized int addMemberLabel(int typeId, String name, String language) {
        labels.add(new Object[] {labels.size() + 1, typeId, name, language});
        return labels.size();
    }

    /** The labels grouped by language, then by type. */
    private synchronized Object labelCatalog(Call c) {
        Map<String, Map<Integer, List<Object>>> byLanguage = new LinkedHashMap<>();
        for (Object[] l : labels) {
            byLanguage.computeIfAbsent((String) l[3], k -> new LinkedHashMap<>())
                    .computeIfAbsent((Integer) l[1], k -> new ArrayList<>())
                    .add(obj("id", l[0], "labelName", l[2], "labelImage", null));
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Map<Integer, List<Object>>> e : byLanguage.entrySet()) {
            List<Object> types = new ArrayList<>();
            for (Map.Entry<Integer, List<Object>> t : e.getValue().entrySet()) {
                types.add(obj("labelTypeId", t.getKey(), "labelTypeName", "type " + t.getKey(), "labels", t.getValue()));
            }
            out.add(obj("labelLanguage", e.getKey(), "labelTypes", types));
        }
        return out;
    }

    /** labelIds: comma-joined label ids (a trailing comma allowed). */
    private Object saveLabels(Call c) {
        List<Integer> ids = new ArrayList<>();
        synchronized (this) {
            for (String id : c.param("labelIds").split(",")) {
                if (id.trim().isEmpty()) continue;
                int n = Integer.parseInt(id.trim());
                if (n < 1 || n > labels.size()) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such label " + n);
                if (!ids.contains(n)) ids.add(n);
            }
        }
        synchronized (state) {
            state.memberLabels.put(c.userId, ids);
        }
        return null;
    }

    /** The three members who gave the host of roomNo the most in gifts. */
    private Object topThree(Call c) {
        int roomNo = c.intParam("roomNo", 0);
        Map<Integer, Long> given = new HashMap<>();
        synchronized (state) {
            StubState.User host = null;
            for (StubState.User u : state.users()) if (u.roomNo == roomNo) host = u;
            if (host == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such room");
            for (StubState.GiftRecord g : state.gifts) if (g.to == host.id) given.merge(g.from, g.value, Long::sum);
            List<Map.Entry<Integer, Long>> sorted = new ArrayList<>(given.entrySet());
            sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : sorted.subList(0, Math.min(3, sorted.size()))) {
                StubState.User u = state.user(e.getKey());
                out.add(obj("giveMemberId", String.valueOf(e.getKey()), "giveProfilePicture", u == null ? null : u.profilePicture));
            }
            return out;
        }
    }

    // ---- private photos ----

    /** A member's private photos, newest first, a page at a time; another member's open once, for a free look or diamonds. */
    private Object privateImages(Call c) {
        int memberId = c.intParam("memberId", c.userId);
        int pageNo = c.intParam("pageNo", 1), size = c.intParam("pageSize", PAGE_SIZE);
        synchronized (state) {
            List<String> photos = state.privatePhotos.getOrDefault(memberId, new ArrayList<>());
            if (memberId != c.userId && !state.unlockedPrivatePhotos.contains(c.userId + ":" + memberId)) {
                if (!state.useFreeLook(state.freePhotoLooks, c.userId)) {
                    if (state.balance(c.userId).diamonds < UNLOCK_PHOTOS_DIAMONDS) throw new ApiError(MeHandlers.CODE_NO_DIAMONDS, "not enough diamonds");
                    state.balance(c.userId).diamonds -= UNLOCK_PHOTOS_DIAMONDS;
                }
                state.unlockedPrivatePhotos.add(c.userId + ":" + memberId);
            }
            if (photos.isEmpty()) return null; // an album with no photo answers no data
            List<Object> all = new ArrayList<>();
            for (int i = photos.size() - 1; i >= 0; i--) all.add(obj("content", photos.get(i), "id", i + 1));
            int from = Math.min(Math.max(pageNo - 1, 0) * size, all.size());
            return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
        }
    }

    /** images: the uploaded photos, comma-joined. */
    private Object uploadPrivateImages(Call c) {
        synchronized (state) {
            List<String> mine = state.privatePhotos.computeIfAbsent(c.userId, k -> new ArrayList<>());
            for (String photo : c.require("images").split(",")) if (!photo.trim().isEmpty()) mine.add(photo.trim());
        }
        return null;
    }

    // ---- live data ----

    /** Broadcasts a member made before this server started: {hostId, start, minutes}. */
    private final List<long[]> pastBroadcasts = new ArrayList<>();

    synchronized void addBroadcast(int hostId, long start, int minutes) {
        pastBroadcasts.add(new long[] {hostId, start, minutes});
    }

    /** The member's broadcasts, newest first: the past ones and the rooms hosted here (live ones until now). */
    private Object roomHistory(Call c) {
        List<long[]> mine = new ArrayList<>();
        synchronized (this) {
            for (long[] b : pastBroadcasts) if (b[0] == c.userId) mine.add(new long[] {b[1], b[2]});
        }
        synchronized (state) {
            for (StubState.Room r : state.rooms) {
                if (r.hostId != c.userId) continue;
                long end = r.status == 1 ? StubServer.now() : state.live(r).endTime;
                mine.add(new long[] {r.startTime, Math.max(end - r.startTime, 0) / 60_000});
            }
        }
        mine.sort((a, b) -> Long.compare(b[0], a[0]));
        List<Object> all = new ArrayList<>();
        for (long[] b : mine) all.add(obj("time", b[0], "duration", b[1]));
        int pageNo = c.intParam("pageNo", 1), size = c.intParam("pageSize", PAGE_SIZE);
        int from = Math.min(Math.max(pageNo - 1, 0) * size, all.size());
        return obj("content", new ArrayList<>(all.subList(from, Math.min(from + size, all.size()))), "totalElements", all.size());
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

    /** The mount (type 2) the member has in use, as a room join's mountsDto; null without one. */
    synchronized Map<String, Object> mountInUse(int userId) {
        for (Owned o : owned.getOrDefault(userId, new ArrayList<>())) {
            if (o.item.type != 2 || !o.inUse || o.expireTime <= StubServer.now()) continue;
            StubState.User u = state.user(userId);
            synchronized (state) {
                return obj("nickName", u.nickName, "headImg", u.profilePicture, "headframeUrl", null,
                        "mountsId", o.item.id, "backgroundUrl", null, "memberId", userId, "vipLevel", u.vipLevel,
                        "showStyle", o.item.showStyle);
            }
        }
        return null;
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
