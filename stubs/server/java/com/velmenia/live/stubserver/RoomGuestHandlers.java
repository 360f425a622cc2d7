// Stand-in for the app's backend (for tests and local runs): what a video room's guests do besides
// watching: reports, shares, the room's lists (contribution, invitations), private-room
// applications and link mic, answered from StubState and the lists kept here.
package com.velmenia.live.stubserver;

import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;
import com.velmenia.live.stubserver.StubState.GiftRecord;
import com.velmenia.live.stubserver.StubState.Room;
import com.velmenia.live.stubserver.StubState.RoomLive;
import com.velmenia.live.stubserver.StubState.User;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.velmenia.live.stubserver.AccountHandlers.obj;

/** Registers the room guests' endpoints. Field names follow the app's beans. */
final class RoomGuestHandlers {

    private final StubServer server;
    private final StubState state;
    /** "reporter:roomNo:memberId:reportType" of each room report. */
    private final List<String> reports = new ArrayList<>();
    /** Per roomId: link-mic applications (member to applyId) and links (member to link id), in order. */
    private final Map<Integer, Map<Integer, Integer>> linkApplying = new HashMap<>();
    private final Map<Integer, Map<Integer, Integer>> linked = new HashMap<>();
    private int nextLinkId = 1;
    /** The members who reported a share, one entry a share. */
    private final List<Integer> shares = new ArrayList<>();

    private RoomGuestHandlers(StubServer server, StubState state) {
        this.server = server;
        this.state = state;
    }

    static RoomGuestHandlers register(StubServer server, StubState state) {
        RoomGuestHandlers h = new RoomGuestHandlers(server, state);
        server.route("report/create", false, h::report);
        server.route("star/share", false, h::share);
        server.route("gift/contribution/v2", false, h::contribution);
        server.route("gift/rankingForInvitation", false, h::invitationRanking);
        server.route("room/applyJoinCovertRoom", false, h::applyToPrivateRoom);
        server.route("room/applyJoinList", false, h::applications);
        server.route("room/applyJoinPass", false, h::admit);
        server.route("connectRoom/apply", false, h::applyLink);
        server.route("connectRoom/applyList", false, h::linkApplications);
        server.route("connectRoom/cancelApply", false, h::cancelLink);
        server.route("connectRoom/open", false, h::openLink);
        server.route("connectRoom/list", false, h::links);
        server.route("connectRoom/close", false, h::closeLink);
        return h;
    }

    private synchronized Object report(Call c) {
        Room r = roomByNo(c);
        reports.add(c.userId + ":" + r.roomNo + ":" + c.require("memberId") + ":" + c.require("reportType"));
        return null;
    }

    private synchronized Object share(Call c) {
        shares.add(c.userId);
        return null;
    }

    // ---- the room's lists ----

    /** Who gave the member of roomNo (its video or audio room's number) most (live or not), for type 1 today, 2 the last 7 days, 3 ever (ContributeBean). */
    private Object contribution(Call c) {
        int roomNo = c.intParam("roomNo", 0);
        User host = null;
        for (User u : state.users()) if (u.roomNo == roomNo || VoiceRoomHandlers.voiceRoomNo(u) == roomNo) host = u;
        if (host == null) throw new ApiError(RoomHandlers.CODE_NO_ROOM, "room not found");
        int type = c.intParam("type", 3);
        long since = type == 1 ? LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                : type == 2 ? StubServer.now() - 7 * 24L * 3600 * 1000 : 0;
        List<Map.Entry<Integer, Long>> givers = giversTo(host.id, since);
        List<Object> rows = new ArrayList<>();
        long income = 0;
        long mine = 0;
        int myRank = 0;
        synchronized (state) {
            for (Map.Entry<Integer, Long> e : givers) {
                User u = state.user(e.getKey());
                income += e.getValue();
                if (e.getKey().equals(c.userId)) {
                    mine = e.getValue();
                    myRank = rows.size() + 1;
                }
                rows.add(obj("giveMemberId", u.id, "giveMemberNickName", u.nickName, "giveProfilePicture", u.profilePicture,
                        "giveMemberLevel", u.memberLevel, "vipLevel", u.vipLevel, "gender", u.gender,
                        "totalNumber", e.getValue(), "receiveMemberId", host.id,
                        "isFollowMember", state.follows(c.userId, u.id) ? 1 : 0));
            }
        }
        return obj("income", income, "giveInfos", rows, "meContribution", mine, "meRanking", myRank);
    }

    /** Those who gave the caller most, to invite into the caller's room. */
    private Object invitationRanking(Call c) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : giversTo(c.userId, 0)) {
            synchronized (state) {
                out.add(contact(state.user(e.getKey())));
            }
        }
        return out;
    }

    private List<Map.Entry<Integer, Long>> giversTo(int hostId, long since) {
        Map<Integer, Long> totals = new LinkedHashMap<>();
        synchronized (state) {
            for (GiftRecord g : state.gifts) if (g.to == hostId && g.time >= since) totals.merge(g.from, g.value, Long::sum);
        }
        List<Map.Entry<Integer, Long>> sorted = new ArrayList<>(totals.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return sorted;
    }

    private Map<String, Object> contact(User u) {
        return obj("memberId", u.id, "nickName", u.nickName, "profilePicture", u.profilePicture,
                "rongCloudUserId", String.valueOf(u.id), "gender", u.gender, "memberLevel", u.memberLevel,
                "vipLevel", u.vipLevel, "liveStatus", state.roomOf(u.id) == null ? 1 : 0);
    }

    // ---- private rooms ----

    /** A member pays giveAmount diamonds to apply to a private room; its host sees the application. */
    private Object applyToPrivateRoom(Call c) {
        Room r = roomByNo(c);
        int amount = c.intParam("giveAmount", 0);
        synchronized (state) {
            RoomLive live = state.live(r);
            if (r.status != 1) throw new ApiError(RoomHandlers.CODE_LIVE_ENDED, "live ended");
            if (!live.covert || amount <= 0 || c.userId == r.hostId) throw new ApiError(StubServer.CODE_BAD_PARAM, "nothing to apply to");
            if (live.applications.containsKey(c.userId)) throw new ApiError(StubServer.CODE_SERVER_ERROR, "already applied");
            StubState.Balance b = state.balance(c.userId);
            if (b.diamonds < amount) throw new ApiError(RoomHandlers.CODE_NO_BALANCE, "not enough diamonds");
            b.diamonds -= amount;
            live.applications.put(c.userId, amount);
        }
        return null;
    }

    /** The applications to the caller's live private room, a list of UserListBean.ContentBean. */
    private Object applications(Call c) {
        List<Object> rows = new ArrayList<>();
        synchronized (state) {
            Room r = state.roomOf(c.userId);
            if (r == null) return rows;
            for (Map.Entry<Integer, Integer> a : state.live(r).applications.entrySet()) {
                User u = state.user(a.getKey());
                rows.add(obj("id", u.id, "roomId", r.roomId, "nickName", u.nickName, "profilePicture", u.profilePicture,
                        "giveAmount", a.getValue(), "gender", u.gender, "memberLevel", u.memberLevel, "vipLevel", u.vipLevel));
            }
        }
        int size = Math.max(1, c.intParam("pageSize", 20));
        int from = Math.min(rows.size(), (Math.max(1, c.intParam("pageNo", 1)) - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** The host lets the applicant in; what it paid goes to the host's gold. */
    private Object admit(Call c) {
        int memberId = c.intParam("memberId", 0);
        synchronized (state) {
            Room r = state.roomOf(c.userId);
            Integer paid = r == null ? null : state.live(r).applications.remove(memberId);
            if (paid == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such application");
            state.live(r).admitted.add(memberId);
            state.balance(r.hostId).gold += paid;
        }
        return null;
    }

    // ---- link mic ----

    /** A viewer applies to link with the host, paying the fee of action 1; the room hears onLinkMicApply. */
    private Object applyLink(Call c) {
        Room r = roomByNo(c);
        Map<String, Object> user;
        synchronized (this) {
            synchronized (state) {
                if (r.status != 1 || c.userId == r.hostId) throw new ApiError(StubServer.CODE_BAD_PARAM, "cannot apply");
                Map<Integer, Integer> applying = linkApplying.computeIfAbsent(r.roomId, k -> new LinkedHashMap<>());
                if (applying.containsKey(c.userId)) throw new ApiError(StubServer.CODE_SERVER_ERROR, "already applied");
                int fee = state.actionFees.getOrDefault(1, 0);
                StubState.Balance b = state.balance(c.userId);
                if (b.diamonds < fee) throw new ApiError(RoomHandlers.CODE_NO_BALANCE, "not enough diamonds");
                b.diamonds -= fee;
                applying.put(c.userId, nextLinkId++);
                user = linker(c.userId, applying.get(c.userId), 0);
            }
        }
        send(r, "onLinkMicApply", obj("user", user));
        return user;
    }

    private synchronized Object linkApplications(Call c) {
        Room r = roomById(c);
        List<Object> rows = new ArrayList<>();
        synchronized (state) {
            for (Map.Entry<Integer, Integer> a : linkApplying.getOrDefault(r.roomId, new HashMap<>()).entrySet()) {
                rows.add(linker(a.getKey(), a.getValue(), 0));
            }
        }
        return obj("content", rows, "totalElements", rows.size());
    }

    /** The applicant withdraws (cancelType 1) or the host drops it (3); the room hears onLinkMicCancel. */
    private Object cancelLink(Call c) {
        Room r = roomById(c);
        int applyId = c.intParam("applyId", 0);
        Map<String, Object> user = null;
        synchronized (this) {
            Map<Integer, Integer> applying = linkApplying.getOrDefault(r.roomId, new HashMap<>());
            for (Map.Entry<Integer, Integer> a : applying.entrySet()) {
                if (a.getValue() == applyId && (a.getKey().equals(c.userId) || r.hostId == c.userId)) {
                    synchronized (state) {
                        user = linker(a.getKey(), applyId, 0);
                    }
                    applying.remove(a.getKey());
                    break;
                }
            }
        }
        if (user == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such application");
        send(r, "onLinkMicCancel", obj("user", user));
        return user;
    }

    /** The host takes an applicant on the mic; the room hears onAgreeLinkMic. */
    private Object openLink(Call c) {
        Room r = roomById(c);
        int memberId = c.intParam("applyMemberId", 0);
        Map<String, Object> user;
        synchronized (this) {
            if (r.hostId != c.userId) throw new ApiError(RoomHandlers.CODE_NOT_HOST, "only the host takes guests");
            Integer applyId = linkApplying.getOrDefault(r.roomId, new HashMap<>()).remove(memberId);
            if (applyId == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such application");
            int linkId = nextLinkId++;
            linked.computeIfAbsent(r.roomId, k -> new LinkedHashMap<>()).put(memberId, linkId);
            synchronized (state) {
                user = linker(memberId, applyId, linkId);
            }
        }
        send(r, "onAgreeLinkMic", obj("user", user));
        return null;
    }

    /** How many guests are on the room's mic now. */
    synchronized int linkCount(int roomId) {
        return linked.getOrDefault(roomId, new HashMap<>()).size();
    }

    /** The room's links, as LinkingBean. */
    private synchronized Object links(Call c) {
        Room r = roomById(c);
        List<Object> rows = new ArrayList<>();
        synchronized (state) {
            for (Map.Entry<Integer, Integer> l : linked.getOrDefault(r.roomId, new HashMap<>()).entrySet()) {
                User u = state.user(l.getKey());
                rows.add(obj("id", l.getValue(), "connectRoomId", l.getValue(), "joinMemberId", u.id,
                        "joinMemberNickName", u.nickName, "joinMemberProfilePicture", u.profilePicture,
                        "joinMemberGender", u.gender, "ownerRoomId", String.valueOf(r.roomId),
                        "ownerRoomNo", String.valueOf(r.roomNo), "joinType", 0));
            }
        }
        return rows;
    }

    /** The host or the guest ends a link; the room hears onLinkMicKick. */
    private Object closeLink(Call c) {
        Room r = roomById(c);
        int linkId = c.intParam("connectRoomId", 0);
        Map<String, Object> user = null;
        synchronized (this) {
            Map<Integer, Integer> links = linked.getOrDefault(r.roomId, new HashMap<>());
            for (Map.Entry<Integer, Integer> l : links.entrySet()) {
                if (l.getValue() == linkId && (l.getKey().equals(c.userId) || r.hostId == c.userId)) {
                    synchronized (state) {
                        user = linker(l.getKey(), 0, linkId);
                    }
                    links.remove(l.getKey());
                    break;
                }
            }
        }
        if (user == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such link");
        Map<String, Object> admin;
        synchronized (state) {
            admin = linker(c.userId, 0, linkId);
            admin.put("identity", c.userId == r.hostId ? 4 : 1);
        }
        send(r, "onLinkMicKick", obj("user", user, "adminUser", admin));
        return null;
    }

    private Map<String, Object> linker(int memberId, int applyId, int linkId) {
        User u = state.user(memberId);
        return obj("id", u.id, "memberId", u.id, "nickName", u.nickName, "profilePicture", u.profilePicture,
                "applyId", applyId, "connectRoomId", linkId);
    }

    private Room roomById(Call c) {
        int roomId = c.intParam("roomId", 0);
        synchronized (state) {
            for (Room r : state.rooms) if (r.roomId == roomId) return r;
        }
        throw new ApiError(RoomHandlers.CODE_NO_ROOM, "room not found");
    }

    /** A channel message to the room's members, as RoomHandlers sends them. */
    private void send(Room r, String method, Map<String, Object> data) {
        String channel = String.valueOf(r.roomNo);
        server.pushToChannel(channel, StubServer.GSON.toJson(obj("channel", channel, "method", method, "data", data)));
    }

    // ---- test hooks' reads ----

    synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    synchronized int shares(int userId) {
        int n = 0;
        for (int id : shares) if (id == userId) n++;
        return n;
    }

    private Room roomByNo(Call c) {
        Room r = state.roomByNo(c.intParam("roomNo", 0));
        if (r == null) throw new ApiError(RoomHandlers.CODE_NO_ROOM, "room not found");
        return r;
    }
}
