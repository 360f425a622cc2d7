// Stand-in for the app's backend (for tests and local runs): going live, joining, leaving and
// ending a video room, its labels, channel tokens, heartbeats, chat barrage and mutes, answered
// from StubState. What the backend tells a room's members it sends as channel messages through the
// server's IM sink.
package com.velmenia.live.stubserver;

import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;
import com.velmenia.live.stubserver.StubState.GiftRecord;
import com.velmenia.live.stubserver.StubState.Label;
import com.velmenia.live.stubserver.StubState.Room;
import com.velmenia.live.stubserver.StubState.RoomLive;
import com.velmenia.live.stubserver.StubState.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.velmenia.live.stubserver.AccountHandlers.obj;

/** Registers the room endpoints. Field names follow the app's beans (LiveItemPageBean, …). */
final class RoomHandlers {

    /** The room has ended (the app shows its end state). */
    static final int CODE_LIVE_ENDED = 6001;
    static final int CODE_KICKED = 6002;
    /** A private room the member was not let into. */
    static final int CODE_PRIVATE = 6003;
    static final int CODE_NOT_HOST = 4071;
    /** The host is banned from going live. */
    static final int CODE_BANNED = 6004;
    static final int CODE_NO_ROOM = 4050;
    /** Too few diamonds (the app opens quick payment). */
    static final int CODE_NO_BALANCE = 4005;
    /** Diamonds a barrage costs. */
    static final int BARRAGE_PRICE = 10;

    /** LiveItemPageBean.identity: 1 member, 2 member who follows the host, 3 admin, 4 host. */
    private static final int ID_MEMBER = 1;
    private static final int ID_FOLLOWER = 2;
    private static final int ID_ADMIN = 3;
    private static final int ID_HOST = 4;

    private final StubServer server;
    private final StubState state;

    private RoomHandlers(StubServer server, StubState state) {
        this.server = server;
        this.state = state;
    }

    static void register(StubServer server, StubState state) {
        RoomHandlers h = new RoomHandlers(server, state);
        server.route("roomLabel/list", false, c -> h.labelGroups());
        server.route("room/create", false, h::create);
        server.route("room/getChannelToken", false, h::channelToken);
        server.route("room/goInit", false, h::join);
        server.route("room/detail", false, c -> h.detail(h.roomByNo(c), c.userId));
        server.route("room/updateHeartTime", false, h::heartbeat);
        server.route("room/neighbor/v3", false, h::neighbors);
        server.route("room/exit", false, h::exit);
        server.route("room/stop", false, h::stop);
        server.route("room/hostLeave", false, c -> h.hostAway(c, true));
        server.route("room/hostComeBack", false, c -> h.hostAway(c, false));
        server.route("room/sendBarrage", false, h::barrage);
        server.route("room/shutUp", false, h::shutUp);
        server.route("room/roomMemberList/v2", false, c -> h.viewers(c, false));
        server.route("room/roomMemberViewers", false, c -> h.viewers(c, false));
        server.route("room/roomMemberNobleList", false, c -> h.viewers(c, true));
        server.route("room/setManager", false, c -> h.admin(c, true));
        server.route("room/cancelManager", false, c -> h.admin(c, false));
        server.route("room/kickOutRoom", false, h::kick);
        server.route("room/disableRoom", false, h::disable);
        server.route("room/getRoomLuckyInfos", false, h::redBags);
        server.route("room/grabRedBag", false, h::grab);
    }

    // ---- going live ----

    /** One group per language the labels name; labels without a language are in every group. */
    private Object labelGroups() {
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        synchronized (state) {
            for (Label l : state.labels) if (!l.language.isEmpty()) groups.computeIfAbsent(l.language, k -> new ArrayList<>());
            if (groups.isEmpty() && !state.labels.isEmpty()) groups.put("", new ArrayList<>());
            for (Label l : state.labels) {
                for (Map.Entry<String, List<Object>> g : groups.entrySet()) {
                    if (l.language.isEmpty() || l.language.equals(g.getKey())) {
                        g.getValue().add(obj("id", l.id, "labelName", l.name, "labelImage", server.baseUrl() + "label/" + l.id + ".png"));
                    }
                }
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Object>> g : groups.entrySet()) out.add(obj("language", g.getKey(), "labels", g.getValue()));
        return out;
    }

    /** Opens the caller's video room under the caller's own roomNo; a cover or label left out is the last room's. */
    private Object create(Call c) {
        User host = state.user(c.userId);
        if (host.roomNo != c.intParam("roomNo", 0)) throw new ApiError(CODE_NOT_HOST, "not your room");
        synchronized (state) {
            if (state.bannedUntil.getOrDefault(c.userId, 0L) > StubServer.now()) throw new ApiError(CODE_BANNED, "banned from going live");
        }
        Room last = state.roomByNo(host.roomNo);
        int label = c.intParam("roomLabelId", last == null ? -1 : last.label);
        Room r = state.createRoom(c.userId, c.param("roomName"), 0, label, StubServer.now());
        synchronized (state) {
            r.imageUrl = c.param("roomImageUrl").isEmpty() && last != null ? last.imageUrl : c.param("roomImageUrl");
            state.live(r).covert = "1".equals(c.param("isCovert"));
            state.live(r).followersAtStart = state.followerCount(c.userId);
            return obj("roomId", r.roomId, "roomNo", r.roomNo, "roomOwnerId", r.hostId, "roomName", r.title,
                    "roomImageUrl", r.imageUrl, "roomOwnerNickName", host.nickName,
                    "roomOwnerProfilePicture", host.profilePicture, "createTime", r.startTime,
                    "startTime", r.startTime, "updateTime", r.startTime, "heartTime", 0, "taskDto", null);
        }
    }

    /** The signed token fields need the app's key, which the stand-in lacks: they stay null. */
    private Object channelToken(Call c) {
        roomByNo(c);
        return obj("rtcToken", null, "rtmToken", null, "rongCloudToken", null, "robotSelfRtcToken", null,
                "robotOtherRtcToken", null);
    }

    // ---- watching ----

    private Object join(Call c) {
        Room r = roomByNo(c);
        Map<String, Object> mounts = server.profileShop.mountInUse(c.userId);
        synchronized (state) {
            RoomLive live = state.live(r);
            if (r.status != 1) throw new ApiError(CODE_LIVE_ENDED, "live ended");
            if (live.kicked.contains(c.userId)) throw new ApiError(CODE_KICKED, "you were kicked out of this room");
            if (live.covert && c.userId != r.hostId && !live.admitted.contains(c.userId)) {
                // The member turned away gets the host's invitation to apply (PrivateApplyMessage) in their chat.
                server.sendPrivate(r.hostId, c.userId, "app:convert", StubServer.GSON.toJson(obj("roomId", r.roomId,
                        "roomNo", r.roomNo, "user", StubServer.GSON.toJson(member(r.hostId, r)))));
                throw new ApiError(CODE_PRIVATE, "a private room: apply to enter");
            }
            if (c.userId != r.hostId) {
                live.viewers.add(c.userId);
                live.joined.add(c.userId);
            }
            return obj("identity", identity(r, c.userId), "mountsDto", mounts, "taskDto", server.pk.taskDto(r.hostId));
        }
    }

    private Object heartbeat(Call c) {
        int roomId = c.intParam("roomId", 0);
        synchronized (state) {
            for (Room r : state.rooms) {
                if (r.roomId == roomId) {
                    state.live(r).heartbeats.put(c.userId, StubServer.now());
                    return null;
                }
            }
        }
        throw new ApiError(CODE_NO_ROOM, "room not found");
    }

    /** The live rooms of the same kind after this one (next) and before it (previous), in opening order. */
    private Object neighbors(Call c) {
        Room here = roomByNo(c);
        String language = c.param("country");
        int label = c.intParam("roomLabelId", -1);
        int size = Math.max(c.intParam("pageSize", 1), 1);
        List<Room> live = new ArrayList<>();
        synchronized (state) {
            for (Room r : state.rooms) {
                if (r == here || (r.status == 1 && (r.type == 1) == (here.type == 1)
                        && (language.isEmpty() || language.equals(r.language)) && (label == -1 || label == r.label))) {
                    live.add(r);
                }
            }
        }
        live.sort((a, b) -> Long.compare(a.startTime, b.startTime));
        int at = live.indexOf(here);
        List<Object> next = new ArrayList<>();
        List<Object> previous = new ArrayList<>();
        for (int i = at + 1; i < live.size() && next.size() < size; i++) next.add(detail(live.get(i), c.userId));
        for (int i = at - 1; i >= 0 && previous.size() < size; i--) previous.add(detail(live.get(i), c.userId));
        return obj("nextRoomInfo", next, "previousRoomInfo", previous);
    }

    private Object exit(Call c) {
        Room r = roomByNo(c);
        synchronized (state) {
            state.live(r).viewers.remove(c.userId);
        }
        return null;
    }

    // ---- hosting ----

    /** The host ends the room; its members get onStopRoom with the figures. Ending twice gives the same figures. */
    private Object stop(Call c) {
        Room r = roomByNo(c);
        Map<String, Object> figures;
        synchronized (state) {
            if (r.hostId != c.userId) throw new ApiError(CODE_NOT_HOST, "only the host ends the live");
            RoomLive live = state.live(r);
            if (r.status == 1) {
                r.status = 0;
                live.endTime = StubServer.now();
                live.viewers.clear();
            }
            figures = endFigures(r, live);
        }
        send(r, "onStopRoom", obj("liveEndInfo", figures));
        return figures;
    }

    private Map<String, Object> endFigures(Room r, RoomLive live) {
        User host = state.user(r.hostId);
        long income = 0;
        for (GiftRecord g : state.gifts) {
            if (g.to == r.hostId && g.roomNo == r.roomNo && g.time >= r.startTime) income += g.value;
        }
        long seconds = Math.max(0, live.endTime - r.startTime) / 1000;
        return obj("duration", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60),
                "incFollowNum", Math.max(0, state.followerCount(r.hostId) - live.followersAtStart),
                "income", income, "memberId", r.hostId, "nickName", host == null ? "" : host.nickName,
                "profilePicture", host == null ? "" : host.profilePicture, "propelNumber", live.joined.size(),
                "roomImage", r.imageUrl, "roomName", r.title, "stopReason", live.stopReason, "liveEndType", 0,
                "status", 0);
    }

    private Object hostAway(Call c, boolean away) {
        Room r = roomByNo(c);
        synchronized (state) {
            if (r.hostId != c.userId) throw new ApiError(CODE_NOT_HOST, "not your room");
            if (r.status != 1 || state.live(r).hostAway == away) return null;
            state.live(r).hostAway = away;
        }
        send(r, away ? "onHostLeave" : "onHostComeBack", obj());
        return null;
    }

    /**
     * A super admin bans the room for disableMinute (-1 for good, -2 only ends this live): it ends,
     * and its members get onForceUnderLive with stopReason 1. A ban for good or for minutes keeps
     * its host from going live until it ends. -3 instead makes the room private, leaving it live.
     */
    private Object disable(Call c) {
        Room r = roomByNo(c);
        int minutes = c.intParam("disableMinute", 0);
        Map<String, Object> figures;
        synchronized (state) {
            if (state.user(c.userId).superMember != 1) throw new ApiError(CODE_NOT_HOST, "not a super admin");
            if (minutes == -3) {
                state.live(r).covert = true;
                return null;
            }
            if (minutes == -1 || minutes > 0) {
                state.bannedUntil.put(r.hostId, minutes == -1 ? Long.MAX_VALUE : StubServer.now() + minutes * 60_000L);
            }
            RoomLive live = state.live(r);
            if (r.status == 1) {
                r.status = 0;
                live.endTime = StubServer.now();
                live.viewers.clear();
                live.stopReason = 1;
            }
            figures = endFigures(r, live);
        }
        send(r, "onForceUnderLive", obj("liveEndInfo", figures));
        return null;
    }

    // ---- chat ----

    /** A barrage costs BARRAGE_PRICE diamonds; the room gets it as onSendDanMu. */
    private Object barrage(Call c) {
        Room r = roomByNo(c);
        String text = c.require("text");
        long left;
        synchronized (state) {
            if (r.status != 1) throw new ApiError(CODE_LIVE_ENDED, "live ended");
            if (state.live(r).muted.contains(c.userId)) throw new ApiError(CODE_NOT_HOST, "you are muted");
            StubState.Balance b = state.balance(c.userId);
            if (b.diamonds < BARRAGE_PRICE) throw new ApiError(CODE_NO_BALANCE, "not enough diamonds");
            b.diamonds -= BARRAGE_PRICE;
            left = b.diamonds;
        }
        send(r, "onSendDanMu", obj("content", text, "user", member(c.userId, r)));
        return obj("diamondNum", left, "msgInfo", null);
    }

    /** The host or an admin mutes a member; the room learns it by onShutup. */
    private Object shutUp(Call c) {
        Room r = roomByNo(c);
        int memberId = c.intParam("memberId", 0);
        synchronized (state) {
            int role = identity(r, c.userId);
            if (role != ID_HOST && role != ID_ADMIN) throw new ApiError(CODE_NOT_HOST, "not allowed");
            state.live(r).muted.add(memberId);
        }
        send(r, "onShutup", obj("user", member(memberId, r), "adminUser", member(c.userId, r)));
        return null;
    }

    // ---- viewers and moderation ----

    /** The room's current viewers, a page of UserListBean; vip: only those with a VIP level. */
    private Object viewers(Call c, boolean vip) {
        Room r = roomByNo(c);
        List<Object> rows = new ArrayList<>();
        synchronized (state) {
            for (int id : state.live(r).viewers) {
                User u = state.user(id);
                if (u == null || (vip && u.vipLevel <= 0)) continue;
                rows.add(obj("id", id, "roomId", r.roomId, "nickName", u.nickName, "profilePicture", u.profilePicture,
                        "gender", u.gender, "memberLevel", u.memberLevel, "vipLevel", u.vipLevel,
                        "identity", identity(r, id), "isShutUp", state.live(r).muted.contains(id) ? 1 : 0));
            }
        }
        int pageNo = Math.max(c.intParam("pageNo", 1), 1);
        int size = Math.max(c.intParam("pageSize", 20), 1);
        int from = Math.min((pageNo - 1) * size, rows.size());
        return obj("content", new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size()))), "number", pageNo,
                "size", size, "totalElements", rows.size());
    }

    /** The host makes a member an admin or takes it back; the room learns it by onSetAdmin/onCancelAdmin. */
    private Object admin(Call c, boolean on) {
        Room r = roomByNo(c);
        int memberId = c.intParam("memberId", 0);
        synchronized (state) {
            if (r.hostId != c.userId) throw new ApiError(CODE_NOT_HOST, "only the host sets admins");
            if (on) state.live(r).admins.add(memberId);
            else state.live(r).admins.remove(memberId);
        }
        send(r, on ? "onSetAdmin" : "onCancelAdmin", obj("user", member(memberId, r), "adminUser", member(c.userId, r)));
        return null;
    }

    /** The host or an admin puts a member out; it cannot come back into this live. */
    private Object kick(Call c) {
        Room r = roomByNo(c);
        int memberId = c.intParam("memberId", 0);
        synchronized (state) {
            int role = identity(r, c.userId);
            if ((role != ID_HOST && role != ID_ADMIN) || memberId == r.hostId) throw new ApiError(CODE_NOT_HOST, "not allowed");
            state.live(r).kicked.add(memberId);
            state.live(r).viewers.remove(memberId);
        }
        send(r, "onKickOutRoom", obj("user", member(memberId, r), "adminUser", member(c.userId, r)));
        return null;
    }

    // ---- lucky red bags ----

    /** The room's red bags not yet expired, with shares left. */
    private Object redBags(Call c) {
        int roomNo = c.intParam("roomNo", 0);
        List<Object> out = new ArrayList<>();
        synchronized (state) {
            for (StubState.RedBag b : state.redBags) {
                if (b.roomNo == roomNo && b.expireTime > StubServer.now() && b.grabbedBy.size() < b.shares) {
                    out.add(obj("id", b.id, "startTimestamp", b.startTime, "expiredTimestamp", b.expireTime));
                }
            }
        }
        return out;
    }

    /** status 1 with the gold won (an even share, the last share takes the rest), else status 0 and none. */
    private Object grab(Call c) {
        int id = c.intParam("redBagId", 0);
        synchronized (state) {
            for (StubState.RedBag b : state.redBags) {
                if (b.id != id || b.roomNo != c.intParam("roomNo", 0)) continue;
                long now = StubServer.now();
                if (now < b.startTime || now >= b.expireTime || b.grabbedBy.size() >= b.shares
                        || !b.grabbedBy.add(c.userId)) {
                    return obj("id", id, "redBagGold", 0, "status", 0);
                }
                int left = b.shares - b.grabbedBy.size() + 1;
                long won = b.gold / left;
                b.gold -= won;
                state.balance(c.userId).diamonds += won;
                return obj("id", id, "redBagGold", won, "status", 1);
            }
        }
        throw new ApiError(CODE_NO_ROOM, "no such red bag");
    }

    // ---- shared ----

    private Room roomByNo(Call c) {
        Room r = state.roomByNo(c.intParam("roomNo", 0));
        if (r == null) throw new ApiError(CODE_NO_ROOM, "room not found");
        return r;
    }

    private int identity(Room r, int userId) {
        return identity(state, r, userId);
    }

    static int identity(StubState state, Room r, int userId) {
        if (r.hostId == userId) return ID_HOST;
        if (state.live(r).admins.contains(userId)) return ID_ADMIN;
        return state.follows(userId, r.hostId) ? ID_FOLLOWER : ID_MEMBER;
    }

    /** The room as the caller sees it (LiveItemPageBean). */
    private Map<String, Object> detail(Room r, Integer userId) {
        synchronized (state) {
            User host = state.user(r.hostId);
            RoomLive live = state.live(r);
            int me = userId == null ? 0 : userId;
            return obj("roomId", r.roomId, "roomNo", r.roomNo, "roomOwnerId", r.hostId,
                    "roomOwnerNickName", host == null ? "" : host.nickName,
                    "roomOwnerProfilePicture", host == null ? "" : host.profilePicture, "roomImageUrl", r.imageUrl,
                    "roomName", r.title, "roomType", r.type == 1 ? 1 : 0, "isCovert", live.covert ? 1 : 0,
                    "joinNumber", live.joined.size(), "peopleNumber", live.viewers.size(),
                    "isFollowMember", state.follows(me, r.hostId) ? 1 : 0,
                    "followMemberNum", state.followerCount(r.hostId), "identity", identity(r, me),
                    "isShutUp", live.muted.contains(me) ? 1 : 0, "barrageFree", 0, "barragePrice", BARRAGE_PRICE,
                    "fansBarrageFree", 0, "fansBarragePrice", BARRAGE_PRICE,
                    "diamondNum", state.balance(me).diamonds, "goldBeanNum", state.balance(r.hostId).gold, "vipLevel", 0,
                    "fansClubDto", GiftGameHandlers.fansClub(state, r.roomNo, me));
        }
    }

    private Map<String, Object> member(int userId, Room r) {
        User u = state.user(userId);
        return obj("id", userId, "memberId", userId, "nickName", u == null ? "" : u.nickName,
                "profilePicture", u == null ? "" : u.profilePicture, "identity", identity(r, userId));
    }

    /** A channel message to the room's members, as the app's IM messages are shaped. */
    private void send(Room r, String method, Map<String, Object> data) {
        String channel = String.valueOf(r.roomNo);
        server.pushToChannel(channel, StubServer.GSON.toJson(obj("channel", channel, "method", method, "data", data)));
    }
}
