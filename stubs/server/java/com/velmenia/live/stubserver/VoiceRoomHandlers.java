// Stand-in for the app's backend (for tests and local runs): audio (party) rooms under api-voice/,
// answered from StubState: the owner opens the room by joining its own voice room number, listeners
// join, leave and beat; seats are taken, left, locked and kicked; hosts, admins and the intro are set.
// The room learns each seat change as an onSeatChanged channel message through the server's IM sink
// (the signed fields the real backend returns need the app's key: they stay null).
package com.velmenia.live.stubserver;

import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;
import com.velmenia.live.stubserver.StubState.Room;
import com.velmenia.live.stubserver.StubState.RoomLive;
import com.velmenia.live.stubserver.StubState.User;
import com.velmenia.live.stubserver.StubState.VoiceRoom;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.velmenia.live.stubserver.AccountHandlers.obj;

/** Registers the api-voice endpoints. Field names follow the app's beans (LiveMultiAudioInfo, LiveSeatInfo, …). */
final class VoiceRoomHandlers {

    static final int CODE_SEAT_TAKEN = 4061;
    static final int CODE_SEAT_LOCKED = 4062;

    private final StubServer server;
    private final StubState state;

    private VoiceRoomHandlers(StubServer server, StubState state) {
        this.server = server;
        this.state = state;
    }

    static void register(StubServer server, StubState state) {
        VoiceRoomHandlers h = new VoiceRoomHandlers(server, state);
        server.route("api-voice/room/join", false, h::join);
        server.route("api-voice/room/info", false, h::info);
        server.route("api-voice/room/leave", false, h::leave);
        server.route("api-voice/room/heart", false, h::heart);
        server.route("api-voice/room/edit", false, h::edit);
        server.route("api-voice/room/adminList", false, h::admins);
        server.route("api-voice/room/micInfo", false, c -> h.seats(h.room(c)));
        server.route("api-voice/room/link", false, h::link);
        server.route("api-voice/room/offLink", false, c -> h.free(h.room(c), c.userId));
        server.route("api-voice/room/kickoutMic", false, c -> h.free(h.managed(c, false), c.intParam("memberId", 0)));
        server.route("api-voice/room/lock", false, c -> h.lock(c, true));
        server.route("api-voice/room/unlock", false, c -> h.lock(c, false));
        server.route("api-voice/room/setHost", false, c -> h.role(c, true, true));
        server.route("api-voice/room/revokeHost", false, c -> h.role(c, true, false));
        server.route("api-voice/room/setAdmin", false, c -> h.role(c, false, true));
        server.route("api-voice/room/revokeAdmin", false, c -> h.role(c, false, false));
        server.route("gift/roomReceiveRanking", false, h::roomRanking);
        server.route("gift/receiveRanking", false, h::receivedRanking);
    }

    /** A member's voice room number, as the member's own bean gives it (userBean's voiceRoomNo). */
    static int voiceRoomNo(User u) {
        return u.roomNo + 100000;
    }

    /** The owner joining its own voice room opens it; anyone else joins the live room. */
    private Object join(Call c) {
        int roomNo = c.intParam("roomNo", 0);
        User me = state.user(c.userId);
        Room r;
        synchronized (state) {
            r = state.roomByNo(roomNo);
            if (voiceRoomNo(me) == roomNo && (r == null || r.status != 1)) {
                // Opening it costs the audio room's fee (common/actionFee type 2).
                int fee = state.actionFees.getOrDefault(2, 0);
                if (state.balance(me.id).diamonds < fee) throw new ApiError(RoomHandlers.CODE_NO_BALANCE, "not enough diamonds");
                state.balance(me.id).diamonds -= fee;
                r = state.createRoom(me.id, me.nickName, 1, -1, StubServer.now());
                r.roomNo = roomNo;
            }
            if (r == null || r.status != 1) throw new ApiError(RoomHandlers.CODE_LIVE_ENDED, "live ended");
            RoomLive live = state.live(r);
            if (live.kicked.contains(c.userId)) throw new ApiError(RoomHandlers.CODE_KICKED, "you were kicked out of this room");
            if (r.hostId != c.userId) {
                live.viewers.add(c.userId);
                live.joined.add(c.userId);
            }
        }
        if (r.hostId != c.userId) send(r, "onEnterRoom", obj("user", member(r, c.userId)));
        return obj("encryptInfo", null);
    }

    private Object info(Call c) {
        Room r = room(c);
        synchronized (state) {
            User host = state.user(r.hostId);
            int me = c.userId;
            Map<String, Object> info = obj("introduction", state.voice(r).intro, "barragePrice", RoomHandlers.BARRAGE_PRICE,
                    "diamondNum", state.balance(me).diamonds, "goldBeanNum", state.balance(r.hostId).gold,
                    "isFollowMember", state.follows(me, r.hostId) ? 1 : 0,
                    "isShutUp", state.live(r).muted.contains(me) ? 1 : 0, "roomId", r.roomId, "roomName", r.title,
                    "roomNo", r.roomNo, "roomOwnerId", r.hostId, "roomOwnerNickName", host.nickName,
                    "roomOwnerProfilePicture", host.profilePicture, "vipLevel", state.user(me).vipLevel,
                    "headframeUrl", null, "isAdmin", state.live(r).admins.contains(me) ? 1 : 0,
                    "isHost", state.voice(r).hosts.contains(me) ? 1 : 0);
            return obj("roomInfo", info, "state", r.status == 1 ? "NORMAL" : "LIVE_END");
        }
    }

    /** A listener leaves: off its seat and out of the room. */
    private Object leave(Call c) {
        Room r = room(c);
        free(r, c.userId);
        synchronized (state) {
            state.live(r).viewers.remove(c.userId);
        }
        return null;
    }

    private Object heart(Call c) {
        Room r = room(c);
        synchronized (state) {
            if (r.status != 1) throw new ApiError(RoomHandlers.CODE_LIVE_ENDED, "live ended");
            state.live(r).heartbeats.put(c.userId, StubServer.now());
        }
        return null;
    }

    /** The owner or an admin sets the intro. */
    private Object edit(Call c) {
        Room r = managed(c, false);
        synchronized (state) {
            state.voice(r).intro = c.param("introduction");
        }
        return null;
    }

    /** The room's hosts and admins (RoomAdminInfo). */
    private Object admins(Call c) {
        Room r = room(c);
        List<Object> out = new ArrayList<>();
        synchronized (state) {
            Set<Integer> ids = new LinkedHashSet<>(state.voice(r).hosts);
            ids.addAll(state.live(r).admins);
            for (int id : ids) {
                User u = state.user(id);
                out.add(obj("memberId", id, "memberNickName", u.nickName, "profilePicture", u.profilePicture,
                        "memberLevel", u.memberLevel, "headframeUrl", null, "vipLevel", u.vipLevel, "gender", u.gender,
                        "isHost", state.voice(r).hosts.contains(id) ? 1 : 0,
                        "isAdmin", state.live(r).admins.contains(id) ? 1 : 0));
            }
        }
        return out;
    }

    /** Who gave most in this live (gifts to its owner since it opened), a page of RoomReceiveRankInfo. */
    private Object roomRanking(Call c) {
        Room r = state.roomByNo(c.intParam("roomNo", 0));
        if (r == null) throw new ApiError(RoomHandlers.CODE_NO_ROOM, "room not found");
        Map<Integer, Long> totals = new java.util.HashMap<>();
        synchronized (state) {
            for (StubState.GiftRecord g : state.gifts) {
                if ((g.roomNo == r.roomNo || g.to == r.hostId) && g.time >= r.startTime) totals.merge(g.from, g.value, Long::sum);
            }
        }
        List<Integer> ids = new ArrayList<>(totals.keySet());
        ids.sort((x, y) -> Long.compare(totals.get(y), totals.get(x)));
        int size = Math.max(c.intParam("pageSize", 20), 1);
        int from = Math.min((Math.max(c.intParam("pageNo", 1), 1) - 1) * size, ids.size());
        List<Object> rows = new ArrayList<>();
        synchronized (state) {
            for (int id : ids.subList(from, Math.min(from + size, ids.size()))) {
                User u = state.user(id);
                rows.add(obj("isFollowMember", state.follows(c.userId, id) ? 1 : 0, "liveStatus", state.roomOf(id) == null ? 1 : 0, "giveMemberId", id,
                        "giveMemberNickName", u.nickName, "giveProfilePicture", u.profilePicture, "headframeUrl", null,
                        "gender", u.gender, "totalNumber", totals.get(id), "giveMemberLevel", u.memberLevel,
                        "vipLevel", u.vipLevel));
            }
        }
        return obj("content", rows);
    }

    /**
     * The members who received most (RankInfoWrapper): type 1 today, 2 the last seven days, else
     * ever; with the caller's own place (0 when unranked) and total.
     */
    private Object receivedRanking(Call c) {
        int type = c.intParam("type", 1);
        long since = type == 1 ? java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
                : type == 2 ? StubServer.now() - 7L * 24 * 3600 * 1000 : 0;
        Map<Integer, Long> totals = new java.util.HashMap<>();
        synchronized (state) {
            for (StubState.GiftRecord g : state.gifts) if (g.time >= since) totals.merge(g.to, g.value, Long::sum);
        }
        List<Integer> ids = new ArrayList<>(totals.keySet());
        ids.sort((x, y) -> Long.compare(totals.get(y), totals.get(x)));
        List<Object> rows = new ArrayList<>();
        synchronized (state) {
            for (int id : ids) {
                User u = state.user(id);
                rows.add(obj("isFollowMember", state.follows(c.userId, id) ? 1 : 0, "liveStatus", state.roomOf(id) == null ? 1 : 0,
                        "receiveMemberId", id, "receiveMemberNickName", u.nickName, "receiveProfilePicture", u.profilePicture,
                        "headframeUrl", null, "gender", u.gender, "totalNumber", totals.get(id),
                        "memberLevel", u.memberLevel, "vipLevel", u.vipLevel));
            }
        }
        return obj("rankingList", rows, "ownRanking", ids.indexOf(c.userId) + 1,
                "owntotalNumber", totals.getOrDefault(c.userId, 0L));
    }

    // ---- seats ----

    /** Every seat (LiveSeatInfo): micStatus 1 locked, else 0; the member sitting there, if any. */
    private Object seats(Room r) {
        List<Object> out = new ArrayList<>();
        synchronized (state) {
            VoiceRoom v = state.voice(r);
            for (int i = 0; i < v.seats.length; i++) {
                User u = v.seats[i] == 0 ? null : state.user(v.seats[i]);
                out.add(obj("micIndex", i, "micStatus", v.locked[i] ? 1 : 0, "memberId", u == null ? null : u.id,
                        "nickName", u == null ? null : u.nickName, "profilePicture", u == null ? null : u.profilePicture,
                        "isAdmin", u != null && state.live(r).admins.contains(u.id) ? 1 : 0,
                        "isHost", u != null && v.hosts.contains(u.id) ? 1 : 0, "isMuteByOwner", 0, "isMuteBySelf", 0));
            }
        }
        return out;
    }

    /** The caller takes a free, unlocked seat (leaving the one it had). */
    private Object link(Call c) {
        Room r = room(c);
        int index = seatIndex(c);
        synchronized (state) {
            VoiceRoom v = state.voice(r);
            if (v.locked[index]) throw new ApiError(CODE_SEAT_LOCKED, "this seat is locked");
            if (v.seats[index] != 0 && v.seats[index] != c.userId) throw new ApiError(CODE_SEAT_TAKEN, "this seat is taken");
            for (int i = 0; i < v.seats.length; i++) if (v.seats[i] == c.userId) v.seats[i] = 0;
            v.seats[index] = c.userId;
        }
        send(r, "onSeatChanged", obj());
        return null;
    }

    /** memberId leaves its seat, if it has one. */
    private Object free(Room r, int memberId) {
        boolean changed = false;
        synchronized (state) {
            VoiceRoom v = state.voice(r);
            for (int i = 0; i < v.seats.length; i++) {
                if (v.seats[i] == memberId) {
                    v.seats[i] = 0;
                    changed = true;
                }
            }
        }
        if (changed) send(r, "onSeatChanged", obj());
        return null;
    }

    /** The owner, an admin or a host locks a seat (whoever sat there leaves it) or unlocks it. */
    private Object lock(Call c, boolean on) {
        Room r = managed(c, true);
        int index = seatIndex(c);
        synchronized (state) {
            VoiceRoom v = state.voice(r);
            v.locked[index] = on;
            if (on) v.seats[index] = 0;
        }
        send(r, "onSeatChanged", obj());
        return null;
    }

    /** The owner makes a member host or admin, or takes it back; an admin may take a host's role back. */
    private Object role(Call c, boolean host, boolean on) {
        Room r = room(c);
        int memberId = c.intParam("memberId", 0);
        synchronized (state) {
            boolean adminRevokesHost = host && !on && state.live(r).admins.contains(c.userId);
            if (r.hostId != c.userId && !adminRevokesHost) throw new ApiError(RoomHandlers.CODE_NOT_HOST, "not allowed");
            Set<Integer> set = host ? state.voice(r).hosts : state.live(r).admins;
            if (on) set.add(memberId);
            else set.remove(memberId);
        }
        send(r, "onRoleStateChanged", obj("audioStateChangedInfo", obj("type", (on ? "set" : "revoke") + (host ? "Host" : "Admin"),
                "operator", obj("nickName", state.user(c.userId).nickName, "isOwner", 1),
                "recipientNickName", state.user(memberId).nickName)));
        send(r, "onSeatChanged", obj());
        return null;
    }

    // ---- shared ----

    private Room room(Call c) {
        Room r = state.roomByNo(c.intParam("roomNo", 0));
        if (r == null || r.type != 1) throw new ApiError(RoomHandlers.CODE_NO_ROOM, "room not found");
        return r;
    }

    /** The room, when the caller is its owner or admin (or, withHosts, one of its hosts). */
    private Room managed(Call c, boolean withHosts) {
        Room r = room(c);
        synchronized (state) {
            if (r.hostId != c.userId && !state.live(r).admins.contains(c.userId)
                    && !(withHosts && state.voice(r).hosts.contains(c.userId))) {
                throw new ApiError(RoomHandlers.CODE_NOT_HOST, "not allowed");
            }
        }
        return r;
    }

    private int seatIndex(Call c) {
        int index = c.intParam("seatIndex", -1);
        if (index < 0 || index >= VoiceRoom.SEATS) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such seat");
        return index;
    }

    private Map<String, Object> member(Room r, int userId) {
        User u = state.user(userId);
        return obj("id", userId, "memberId", userId, "nickName", u.nickName, "profilePicture", u.profilePicture,
                "vipLevel", u.vipLevel, "memberLevel", u.memberLevel);
    }

    private void send(Room r, String method, Map<String, Object> data) {
        String channel = String.valueOf(r.roomNo);
        server.pushToChannel(channel, StubServer.GSON.toJson(obj("channel", channel, "method", method, "data", data)));
    }
}
