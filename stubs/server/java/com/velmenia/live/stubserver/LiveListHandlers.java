// Stand-in for the app's backend (for tests and local runs): the home tabs' lists (rooms by kind,
// label, language and country; banners; follows; PK pairs; labels; countries), gift rankings,
// follow/unfollow, balances and action fees, and the daily sign-in, answered from StubState.
package com.velmenia.live.stubserver;

import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;
import com.velmenia.live.stubserver.StubState.Banner;
import com.velmenia.live.stubserver.StubState.GiftRecord;
import com.velmenia.live.stubserver.StubState.Label;
import com.velmenia.live.stubserver.StubState.Room;
import com.velmenia.live.stubserver.StubState.User;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.velmenia.live.stubserver.AccountHandlers.obj;

/** Registers the list endpoints. Field names follow the app's beans (LiveItemPageBean, BannerBean, …). */
final class LiveListHandlers {

    static final int CODE_NO_ROOM = 4050;
    static final int CODE_ALREADY_SIGNED = 4060;
    static final int CODE_NOT_ADMIN = 4070;

    /** The week's sign-in gifts of this stand-in: day n gives 10·n gold beans. */
    private static final int WEEK = 7;

    private final StubServer server;
    private final StubState state;
    /** Keeps the members' VIP expiries, which a sign-in's VIP reward extends. */
    private final MeHandlers me;

    private LiveListHandlers(StubServer server, StubState state, MeHandlers me) {
        this.server = server;
        this.state = state;
        this.me = me;
    }

    static void register(StubServer server, StubState state, MeHandlers me) {
        LiveListHandlers h = new LiveListHandlers(server, state, me);
        server.route("room/page/v3", false, h::roomPage);
        server.route("sysAdvertise/list", true, c -> banners(state, c.intParam("location", 0)));
        server.route("room/followMemberLive", false, h::followLive);
        server.route("room/followMemberOffLine", false, h::followOffline);
        server.route("pk/roomList", false, h::pkList);
        server.route("room/resetMemberProfilePicture", false, h::resetCover);
        server.route("room/liveLabelList", false, c -> h.labels(""));
        server.route("room/recommendLiveLabelList", false, h::recommendLabels);
        server.route("room/countryList/v2", true, h::countryList);
        server.route("room/countryListMore", false, c -> h.countries());
        server.route("room/follow", false, c -> h.follow(c, true));
        server.route("room/cancelFollow", false, c -> h.follow(c, false));
        server.route("gift/energy/v2", false, c -> h.rank(c, true));
        server.route("gift/giveRanking/v2", false, c -> h.rank(c, false));
        server.route("charge/getMemberBalance", false, h::balance);
        server.route("common/actionFee", false, h::actionFee);
        server.route("sign/commonSignInGiftDetail", false, c -> h.weekGifts());
        server.route("sign/querySignInfo", false, c -> signInfo(state, c.userId));
        server.route("sign/commonSignInV2", false, h::signIn);
    }

    // ---- rooms ----

    /** roomType: "1" popular and "0" all (video rooms, most viewers first), "3" guest live, "5" audio. */
    private Object roomPage(Call c) {
        String kind = c.param("roomType");
        String language = c.param("country");
        int label = c.intParam("roomLabelId", -1);
        List<Room> out = liveRooms(r -> ("5".equals(kind) ? r.type == 1 : "3".equals(kind) ? r.type == 3 : r.type != 1)
                && (language.isEmpty() || language.equals(r.language))
                && (label == -1 || label == r.label));
        synchronized (state) {
            out.sort(Comparator.comparingInt((Room r) -> -state.live(r).viewers.size()));
        }
        return page(out, c);
    }

    private Object followLive(Call c) {
        return page(liveRooms(r -> state.follows(c.userId, r.hostId)), c);
    }

    private Object followOffline(Call c) {
        List<Object> members = new ArrayList<>();
        synchronized (state) {
            for (String pair : state.follows) {
                String[] ids = pair.split(":");
                int followee = Integer.parseInt(ids[1]);
                if (Integer.parseInt(ids[0]) != c.userId || state.roomOf(followee) != null) continue;
                User u = state.user(followee);
                if (u == null) continue;
                members.add(obj("gender", u.gender, "memberDescribe", u.memberDescribe, "memberId", u.id,
                        "memberLevel", u.memberLevel, "nickName", u.nickName, "profilePicture", u.profilePicture,
                        "vipLevel", u.vipLevel, "headframeUrl", null));
            }
        }
        return pageOf(members, c);
    }

    /** Live PK pairs: each host in a PK with its opponent's room, in the order the first of the two opened. */
    private Object pkList(Call c) {
        List<Room> video = liveRooms(r -> r.type == 0);
        List<Object> pairs = new ArrayList<>();
        List<Integer> paired = new ArrayList<>();
        for (Room r : video) {
            int opponent = server.pk.opponent(r.hostId);
            Room theirs = opponent == 0 ? null : state.roomOf(opponent);
            if (theirs == null || paired.contains(r.hostId)) continue;
            paired.add(opponent);
            pairs.add(obj("leftRoomInfo", roomBean(r, c.userId), "rightRoomInfo", roomBean(theirs, c.userId)));
        }
        return slice(pairs, c.intParam("pageNo", 1), c.intParam("pageSize", 20));
    }

    private Object resetCover(Call c) {
        int roomNo = c.intParam("roomNo", 0);
        synchronized (state) {
            if (state.user(c.userId).superMember != 1) throw new ApiError(CODE_NOT_ADMIN, "not a super admin");
            for (Room r : state.rooms) {
                if (r == state.roomByNo(roomNo)) {
                    r.imageUrl = "";
                    User host = state.user(r.hostId);
                    if (host != null) host.profilePicture = null;
                    return null;
                }
            }
        }
        throw new ApiError(CODE_NO_ROOM, "room not found");
    }

    private List<Room> liveRooms(Predicate<Room> filter) {
        List<Room> out = new ArrayList<>();
        synchronized (state) {
            for (Room r : state.rooms) if (r.status == 1 && filter.test(r)) out.add(r);
        }
        out.sort(Comparator.comparingLong((Room r) -> r.startTime));
        return out;
    }

    /** The room as the caller's list shows it: present members, guests on the mic, follow, PK and lock. */
    private Map<String, Object> roomBean(Room r, Integer caller) {
        int guests = server.guests.linkCount(r.roomId);
        boolean inPk = server.pk.inPk(r.hostId);
        synchronized (state) {
            User host = state.user(r.hostId);
            StubState.RoomLive live = state.live(r);
            return obj("roomId", r.roomId, "roomNo", r.roomNo, "roomOwnerId", r.hostId,
                    "roomOwnerNickName", host == null ? "" : host.nickName,
                    "roomOwnerProfilePicture", host == null ? "" : host.profilePicture, "roomImageUrl", r.imageUrl,
                    "roomName", r.title, "roomType", r.type == 1 ? 1 : 0, "isCovert", live.covert ? 1 : 0,
                    "joinNumber", guests, "peopleNumber", live.viewers.size(), "popularity", live.viewers.size(),
                    "countryImage", r.country.isEmpty() ? null : server.baseUrl() + "country/" + r.country + ".png", "introduction", null, "isInPk", inPk ? 1 : 0,
                    "isFollowMember", caller != null && state.follows(caller, r.hostId) ? 1 : 0);
        }
    }

    private Object page(List<Room> rooms, Call c) {
        List<Object> beans = new ArrayList<>();
        for (Room r : rooms) beans.add(roomBean(r, c.userId));
        return pageOf(beans, c);
    }

    /** A page in the app's page shape: content, number (pageNo), size and totalElements. */
    private static Object pageOf(List<Object> all, Call c) {
        int pageNo = c.intParam("pageNo", 1);
        int size = c.intParam("pageSize", 20);
        return obj("content", slice(all, pageNo, size), "number", pageNo, "size", size, "totalElements", all.size());
    }

    private static List<Object> slice(List<Object> all, int pageNo, int size) {
        int from = Math.max(pageNo - 1, 0) * Math.max(size, 1);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + Math.max(size, 1), all.size())));
    }

    // ---- banners, labels, countries ----

    /** The location's banners that have not yet ended. */
    static List<Object> banners(StubState state, int location) {
        List<Object> out = new ArrayList<>();
        synchronized (state) {
            for (Banner b : state.banners) {
                if (b.location == location && b.endTime > StubServer.now()) {
                    out.add(obj("endTime", b.endTime, "id", b.id, "linkUrl", b.linkUrl, "name", b.name, "url", b.url));
                }
            }
        }
        return out;
    }

    private Object labels(String language) {
        List<Object> out = new ArrayList<>();
        synchronized (state) {
            for (Label l : state.labels) {
                if (language.isEmpty() || l.language.isEmpty() || l.language.equals(language)) {
                    out.add(obj("id", l.id, "labelImage", image("label", l.id), "labelName", l.name,
                            "language", l.language));
                }
            }
        }
        return out;
    }

    /** The labels that share the given label's language, the given one left out. */
    private Object recommendLabels(Call c) {
        int id = c.intParam("labelId", 0);
        String language = "";
        synchronized (state) {
            for (Label l : state.labels) if (l.id == id) language = l.language;
        }
        List<Object> out = new ArrayList<>();
        for (Object o : (List<?>) labels(language)) {
            if (!Integer.valueOf(id).equals(((Map<?, ?>) o).get("id"))) out.add(o);
        }
        return out;
    }

    /** Countries with live rooms, most rooms first: name, continent, language and the number of rooms. */
    private List<Map<String, Object>> countries() {
        Map<String, Map<String, Object>> byCountry = new LinkedHashMap<>();
        for (Room r : liveRooms(r -> !r.country.isEmpty())) {
            Map<String, Object> m = byCountry.computeIfAbsent(r.country, k -> obj("continent",
                    state.continents.getOrDefault(k, 0), "liveNumber", 0, "totalPopularity", 0,
                    "countryImg", server.baseUrl() + "country/" + k + ".png", "countryName", k, "language", r.language));
            m.put("liveNumber", (Integer) m.get("liveNumber") + 1);
        }
        List<Map<String, Object>> out = new ArrayList<>(byCountry.values());
        out.sort(Comparator.comparingInt(m -> -(Integer) m.get("liveNumber")));
        return out;
    }

    /** The country list is the whole body here (the app reads no envelope around it). */
    private Object countryList(Call c) {
        return new StubServer.Bare(obj("serverTime", StubServer.now(), "code", "0", "message", "success",
                "data", countries()));
    }

    // ---- follows ----

    private Object follow(Call c, boolean on) {
        int followee = c.intParam("roomOwnerId", 0);
        if (state.user(followee) == null || followee == c.userId) {
            throw new ApiError(StubServer.CODE_BAD_PARAM, "no such member to follow");
        }
        synchronized (state) {
            if (on) return obj("firstFollow", state.follows.add(c.userId + ":" + followee) ? 1 : 0);
            state.follows.remove(c.userId + ":" + followee);
        }
        return null;
    }

    // ---- rankings ----

    /**
     * Positional rows, a header row first. type: 0 today, 1 the last 7 days, other all time.
     * received: member, nick, picture, total, isFollow, liveStatus, room, frame, vip;
     * sent: member, nick, picture, level, total, isFollow, identity, liveStatus, room, frame, vip.
     */
    private Object rank(Call c, boolean received) {
        int type = c.intParam("type", 0);
        long dayMillis = 24L * 3600 * 1000;
        long since = type == 0 ? LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                : type == 1 ? StubServer.now() - 7 * dayMillis : 0;
        Map<Integer, Long> totals = new LinkedHashMap<>();
        synchronized (state) {
            for (GiftRecord g : state.gifts) {
                if (g.time >= since) totals.merge(received ? g.to : g.from, g.value, Long::sum);
            }
        }
        List<Map.Entry<Integer, Long>> sorted = new ArrayList<>(totals.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> rows = new ArrayList<>();
        rows.add(received ? Arrays.asList("memberId", "nickName", "profilePicture", "total", "isFollow",
                "liveStatus", "roomInfo", "headframeUrl", "vipLevel")
                : Arrays.asList("memberId", "nickName", "profilePicture", "memberLevel", "total", "isFollow",
                "identity", "liveStatus", "roomInfo", "headframeUrl", "vipLevel"));
        synchronized (state) {
            for (Map.Entry<Integer, Long> e : sorted) {
                User u = state.user(e.getKey());
                if (u == null) continue;
                Room room = state.roomOf(u.id);
                Object roomInfo = room == null ? null : obj("roomId", room.roomId, "roomNo", room.roomNo,
                        "roomOwnerId", room.hostId);
                int follow = state.follows(c.userId, u.id) ? 1 : 0;
                int live = room == null ? 1 : 0; // liveStatus 0: live now
                rows.add(received
                        ? Arrays.asList(u.id, u.nickName, u.profilePicture, e.getValue(), follow, live, roomInfo,
                                null, u.vipLevel)
                        : Arrays.asList(u.id, u.nickName, u.profilePicture, u.memberLevel, e.getValue(), follow,
                                1, live, roomInfo, null, u.vipLevel));
            }
        }
        return rows;
    }

    // ---- balances and fees ----

    private Object balance(Call c) {
        synchronized (state) {
            StubState.Balance b = state.balance(c.userId);
            return obj("diamondNum", b.diamonds, "goldBeanNum", b.gold);
        }
    }

    private Object actionFee(Call c) {
        synchronized (state) {
            return state.actionFees.getOrDefault(c.intParam("action", 0), 0);
        }
    }

    // ---- daily sign-in ----

    /** Each day's reward as it is: coins (giftType 1), a room to open (0) and a VIP badge (4, giftCount its days). */
    private Object weekGifts() {
        List<Object> out = new ArrayList<>();
        synchronized (state) {
            for (int day = 1; day <= WEEK; day++) {
                StubState.SignReward r = state.signRewards.get(day - 1);
                if (r.gold > 0) out.add(obj("giftType", 1, "giftCount", r.gold, "giftImg", image("sign", day), "signDay", day));
                if (r.roomNo != 0) out.add(obj("giftType", 0, "giftCount", 1, "giftImg", image("room", r.roomNo), "signDay", day));
                if (r.vipLevel > 0) out.add(obj("giftType", 4, "giftCount", r.vipDays, "giftImg", image("vip", r.vipLevel), "signDay", day));
            }
        }
        return out;
    }

    /** The full address of a sign-in reward's image (sign/<day>.png coins, room/<roomNo>.png, vip/<level>.png) or a label's (label/<id>.png). */
    private String image(String kind, int n) {
        return server.baseUrl() + kind + "/" + n + ".png";
    }

    /** Whether the week's rewards show the image kind/n.png, which the server serves as it serves the gift icons. */
    static boolean weekImage(StubState state, String kind, int n) {
        for (int day = 1; day <= WEEK; day++) {
            StubState.SignReward r = state.signRewards.get(day - 1);
            int shown = kind.equals("sign") && r.gold > 0 ? day : kind.equals("room") ? r.roomNo : kind.equals("vip") ? r.vipLevel : 0;
            if (n > 0 && n == shown) return true;
        }
        return false;
    }

    /** Whether country/<name>.png is the image of a country with a live room, served as the gift icons are. */
    static boolean countryImage(StubState state, String name) {
        for (Room r : state.rooms) if (r.status == 1 && r.country.equals(name)) return true;
        return false;
    }

    /** Days signed in a row up to today (or up to yesterday when today is not signed yet). */
    private static int streak(List<Long> days, long today) {
        long expect = days.contains(today) ? today : today - 1;
        int n = 0;
        while (days.contains(expect - n)) n++;
        return n;
    }

    /** SignInfoBean of the member, from its check-ins; startInitUser carries it too. */
    static Map<String, Object> signInfo(StubState state, int userId) {
        long today = LocalDate.now().toEpochDay();
        synchronized (state) {
            List<Long> days = state.checkIns.getOrDefault(userId, new ArrayList<>());
            int streak = streak(days, today);
            return obj("continuationSignDays", streak, "experience", null, "good", null,
                    "sevenDayFlag", streak >= WEEK ? 1 : 0, "todaySignFlag", days.contains(today) ? 1 : 0);
        }
    }

    /** Signs today in; a second sign-in on the same day is refused. The day's reward (StubState.signRewards) is given, a VIP badge until its days end. */
    private Object signIn(Call c) {
        long today = LocalDate.now().toEpochDay();
        int streak;
        StubState.SignReward reward;
        Room room;
        synchronized (state) {
            List<Long> days = state.checkIns.computeIfAbsent(c.userId, k -> new ArrayList<>());
            if (days.contains(today)) throw new ApiError(CODE_ALREADY_SIGNED, "already signed in today");
            days.add(today);
            streak = streak(days, today);
            reward = state.signRewards.get((streak - 1) % WEEK);
            state.balance(c.userId).gold += reward.gold;
            room = reward.roomNo == 0 ? null : state.roomByNo(reward.roomNo);
        }
        long vipExpiry = reward.vipLevel > 0 ? me.addVipDays(c.userId, reward.vipLevel, reward.vipDays) : 0;
        int day = (streak - 1) % WEEK + 1;
        List<Object> profits = new ArrayList<>();
        if (reward.gold > 0) {
            profits.add(obj("giftCount", reward.gold, "giftExpiryDate", 0, "giftExpiryDay", 0, "giftId", 0,
                    "giftImg", image("sign", day), "giftName", "gold", "giftType", 1, "num", 1));
        }
        if (reward.vipLevel > 0) {
            profits.add(obj("giftCount", 1, "giftExpiryDate", vipExpiry, "giftExpiryDay", reward.vipDays, "giftId", reward.vipLevel,
                    "giftImg", image("vip", reward.vipLevel), "giftName", "VIP", "giftType", 4, "num", 1));
        }
        return obj("continuationSignDays", streak, "roomInfo", room == null || room.status != 1 ? null : roomBean(room, c.userId), "signSuccess", "1",
                "signSuccessMsg", "signed in, day " + day, "memberSignProfitRspV2List", profits);
    }
}
