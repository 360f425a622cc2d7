// Stand-in for the app's backend (for tests and local runs): the square's voice match (a queue that
// pairs two members and the call the pair makes) and its call topics, answered from the state this
// class keeps.
package com.velmenia.live.stubserver;

import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Registers the square endpoints. A member is waiting (status 0), paired (1) or neither (2). */
final class SquareHandlers {
    /** Matches a member may start before buying more. */
    static final int FREE_MATCHES = 3;
    /** The key of the match price in StubState.actionFees. */
    static final int FEE_VOICE_MATCH = 3;
    static final int CODE_NO_MATCHES_LEFT = 9002;
    static final int CODE_DIAMONDS_SHORT = 4005;

    /** Two members put together: the caller is the one whose start completed the pair. */
    static final class Pair {
        int caller;
        int callee;
        String channel;
        String mvUuid;
        String[] topic;
    }

    private final StubState state;
    /** Waiting members and the match type each asked for, oldest first. */
    private final Map<Integer, Integer> waiting = new LinkedHashMap<>();
    private final Map<Integer, Pair> pairs = new HashMap<>();
    private final Map<Integer, Integer> matchesLeft = new HashMap<>();
    /** {uuid, title, content}. */
    private final List<String[]> topics = new ArrayList<>();
    private int nextPair = 1;

    private SquareHandlers(StubState state) {
        this.state = state;
    }

    static SquareHandlers register(StubServer server, StubState state) {
        SquareHandlers h = new SquareHandlers(state);
        server.route("square/api/voiceMatch/start", false, c -> h.start(c.userId, c.intParam("matchType", 0), c.param("topicUuid")));
        server.route("square/api/voiceMatch/info", false, c -> h.matchOf(c.userId));
        server.route("square/api/voiceMatch/cancel", false, h::cancel);
        server.route("square/api/voiceMatch/submit", false, h::submit);
        server.route("square/api/voiceMatch/buy", false, h::buy);
        server.route("square/api/topic/change", false, h::changeTopic);
        server.route("square/api/info", false, c -> h.info(c.userId));
        server.route("square/api/userList", false, c -> h.users(c.userId));
        server.route("square/api/matchUser", false, c -> h.like(c.userId, c.intParam("memberId", 0)));
        server.route("square/api/randomRoom", false, c -> h.randomRoom(c.userId));
        return h;
    }

    synchronized String addTopic(String title, String content) {
        String uuid = "topic-" + (topics.size() + 1);
        topics.add(new String[]{uuid, title, content});
        return uuid;
    }

    /** member → the members they liked in the square. */
    private final Map<Integer, java.util.Set<Integer>> likes = new HashMap<>();

    /** The square page as SquareInfoP. */
    synchronized Map<String, Object> info(int userId) {
        StubState.User me = state.user(userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("onlineCount", state.users().size());
        m.put("voiceSurplusCount", matchesLeft.getOrDefault(userId, FREE_MATCHES));
        m.put("unFillGender", me == null || me.gender == 0 ? 1 : 0);
        m.put("topicMatch", topicMap(topics.isEmpty() ? null : topics.get(0)));
        List<Object> rooms = new ArrayList<>();
        StubState.Room room = liveRoom(userId);
        if (room != null) rooms.add(roomMap(room));
        m.put("recoRoomInfos", rooms);
        return m;
    }

    /** Up to twelve other members, as SquareUserB. */
    synchronized List<Object> users(int userId) {
        List<Object> list = new ArrayList<>();
        for (StubState.User u : state.users()) {
            if (u.id == userId || list.size() == 12) continue;
            Map<String, Object> m = member(u.id);
            m.put("rongCloudUserId", String.valueOf(u.id));
            list.add(m);
        }
        return list;
    }

    synchronized Map<String, Object> like(int userId, int memberId) {
        if (state.user(memberId) == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such member");
        likes.computeIfAbsent(userId, k -> new java.util.HashSet<>()).add(memberId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("memberId", memberId);
        m.put("friendStatus", likes.getOrDefault(memberId, java.util.Collections.emptySet()).contains(userId) ? 1 : 0);
        return m;
    }

    synchronized Map<String, Object> randomRoom(int userId) {
        StubState.Room room = liveRoom(userId);
        if (room == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no live room");
        return roomMap(room);
    }

    /** A live room another member hosts, picked at random. */
    private StubState.Room liveRoom(int userId) {
        List<StubState.Room> live = new ArrayList<>();
        for (StubState.Room r : state.rooms) if (r.status == 1 && r.hostId != userId) live.add(r);
        return live.isEmpty() ? null : live.get(new java.util.Random().nextInt(live.size()));
    }

    private Map<String, Object> roomMap(StubState.Room r) {
        StubState.User host = state.user(r.hostId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("roomId", r.roomId);
        m.put("ownerId", r.hostId);
        m.put("ownerRoomNo", r.roomNo);
        m.put("ownerNickname", host == null ? null : host.nickName);
        m.put("roomOwnerProfilePicture", host == null ? "" : String.valueOf(host.profilePicture));
        m.put("roomType", String.valueOf(r.type));
        return m;
    }

    private String[] topic(String uuid) {
        for (String[] t : topics) if (t[0].equals(uuid)) return t;
        return topics.isEmpty() ? null : topics.get(0);
    }

    /** Joins the queue, or pairs with the oldest member waiting for the same match type. */
    synchronized Object start(int userId, int matchType, String topicUuid) {
        int left = matchesLeft.getOrDefault(userId, FREE_MATCHES);
        if (left <= 0) throw new ApiError(CODE_NO_MATCHES_LEFT, "no matches left");
        matchesLeft.put(userId, left - 1);
        leave(userId);
        Integer other = null;
        for (Map.Entry<Integer, Integer> e : waiting.entrySet()) {
            if (e.getValue() == matchType) {
                other = e.getKey();
                break;
            }
        }
        if (other == null) {
            waiting.put(userId, matchType);
            return null;
        }
        waiting.remove(other);
        Pair p = new Pair();
        p.caller = userId;
        p.callee = other;
        p.channel = "square-" + other + "-" + userId + "-" + nextPair;
        p.mvUuid = "mv-" + nextPair++;
        p.topic = topic(topicUuid);
        pairs.put(userId, p);
        pairs.put(other, p);
        return null;
    }

    private void leave(int userId) {
        waiting.remove(userId);
        Pair p = pairs.remove(userId);
        if (p != null) pairs.remove(p.caller == userId ? p.callee : p.caller);
    }

    private Map<String, Object> member(int id) {
        StubState.User u = state.user(id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("memberId", id);
        m.put("nickName", u == null ? null : u.nickName);
        m.put("profilePicture", u == null ? null : u.profilePicture);
        m.put("gender", u == null ? 0 : u.gender);
        return m;
    }

    private Map<String, Object> topicMap(String[] t) {
        if (t == null) return null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("topicUuid", t[0]);
        m.put("topicTitle", t[1]);
        m.put("topicContent", t[2]);
        return m;
    }

    /** The member's match, as VoiceMatchP. */
    synchronized Map<String, Object> matchOf(int userId) {
        Map<String, Object> m = new LinkedHashMap<>();
        Pair p = pairs.get(userId);
        if (p == null) {
            m.put("status", waiting.containsKey(userId) ? 0 : 2);
            return m;
        }
        int other = p.caller == userId ? p.callee : p.caller;
        m.put("status", 1);
        m.put("channelUuid", p.channel);
        m.put("mvUuid", p.mvUuid);
        m.put("invite", 0);
        m.put("isFollow", state.follows(userId, other) ? 1 : 0);
        m.put("isCallingParty", p.caller == userId ? 1 : 0);
        m.put("matchMember", member(other));
        m.put("voiceMatch", topicMap(p.topic));
        return m;
    }

    private synchronized Object cancel(Call c) {
        leave(c.userId);
        return matchOf(c.userId);
    }

    /** The callee's answer to the caller memberId: 1 takes the call, 0 refuses it and ends the pair. */
    private synchronized Object submit(Call c) {
        int caller = c.intParam("memberId", 0);
        Pair p = pairs.get(c.userId);
        if (p == null || p.caller != caller || p.callee != c.userId) throw new ApiError(StubServer.CODE_BAD_PARAM, "no call from this member");
        if (c.intParam("status", 0) != 1) {
            leave(c.userId);
            return matchOf(c.userId);
        }
        String uuid = c.param("topicUuid");
        if (!uuid.isEmpty()) p.topic = topic(uuid);
        return matchOf(c.userId);
    }

    private Object buy(Call c) {
        int price;
        synchronized (state) {
            price = state.actionFees.getOrDefault(FEE_VOICE_MATCH, 10);
            StubState.Balance b = state.balance(c.userId);
            if (b.diamonds < price) throw new ApiError(CODE_DIAMONDS_SHORT, "not enough diamonds");
            b.diamonds -= price;
        }
        synchronized (this) {
            matchesLeft.put(c.userId, matchesLeft.getOrDefault(c.userId, FREE_MATCHES) + 1);
        }
        return null;
    }

    /** The topic after the given one, round the list. */
    private synchronized Object changeTopic(Call c) {
        if (topics.isEmpty()) throw new ApiError(StubServer.CODE_BAD_PARAM, "no topics");
        String uuid = c.param("topicUuid");
        int i = 0;
        while (i < topics.size() && !topics.get(i)[0].equals(uuid)) i++;
        return topicMap(topics.get(i >= topics.size() ? 0 : (i + 1) % topics.size()));
    }
}
