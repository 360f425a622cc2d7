// Stand-in for the app's backend (for tests and local runs): blocks and the member search, answered
// from StubState's members, rooms and follows and the block sets kept here.
package com.velmenia.live.stubserver;

import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;
import com.velmenia.live.stubserver.StubState.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Registers the block and search endpoints. Field names follow BlackListBean, SearchBean. */
final class SocialHandlers {

    /** blackType 1 is the member's own block list; any other type blocks in the caller's room. */
    private static final String TYPE_MEMBER = "1";

    private final StubState state;
    /** blocker → blocked member ids, oldest first. */
    private final Map<Integer, Set<Integer>> blocked = new HashMap<>();
    /** roomNo → members blocked from that room. */
    private final Map<Integer, Set<Integer>> roomBlocked = new HashMap<>();

    private SocialHandlers(StubState state) {
        this.state = state;
    }

    static SocialHandlers register(StubServer server, StubState state) {
        SocialHandlers h = new SocialHandlers(state);
        server.route("member/blackList", false, h::blackList);
        server.route("room/blackUser", false, h::block);
        server.route("room/cancelBlack", false, h::unblock);
        server.route("member/indexSearch", false, h::search);
        return h;
    }

    // ---- blocks ----

    private Object blackList(Call c) {
        List<Object> rows = new ArrayList<>();
        synchronized (state) {
            for (int id : blocked.getOrDefault(c.userId, new LinkedHashSet<>())) {
                User u = state.user(id);
                if (u != null) rows.add(obj("memberId", u.id, "nickName", u.nickName, "profilePicture", u.profilePicture));
            }
        }
        return page(rows, c.intParam("pageNo", 1), c.intParam("pageSize", 20));
    }

    private Object block(Call c) {
        int member = memberParam(c);
        synchronized (state) {
            if (TYPE_MEMBER.equals(c.param("blackType"))) {
                blocked.computeIfAbsent(c.userId, k -> new LinkedHashSet<>()).add(member);
            } else {
                roomBlocked.computeIfAbsent(c.intParam("roomNo", 0), k -> new LinkedHashSet<>()).add(member);
            }
        }
        return null;
    }

    private Object unblock(Call c) {
        int member = memberParam(c);
        synchronized (state) {
            Set<Integer> set = TYPE_MEMBER.equals(c.param("blackType")) ? blocked.get(c.userId)
                    : roomBlocked.get(c.intParam("roomNo", 0));
            if (set == null || !set.remove(member)) throw new ApiError(StubServer.CODE_BAD_PARAM, "not blocked");
        }
        return null;
    }

    private int memberParam(Call c) {
        int member = c.intParam("memberId", 0);
        if (state.user(member) == null) throw new ApiError(AccountHandlers.CODE_NO_MEMBER, "no such member");
        return member;
    }

    synchronized boolean isBlocked(int blocker, int member) {
        return blocked.getOrDefault(blocker, new HashSet<>()).contains(member);
    }

    // ---- search ----

    /** "content" matches part of a nickname, or a whole room number or member id. The keyword is
     * echoed as the message, which the app compares with its current keyword. */
    private Object search(Call c) {
        String key = c.param("content").toLowerCase(Locale.ROOT);
        List<Object> rows = new ArrayList<>();
        synchronized (state) {
            for (User u : key.isEmpty() ? new ArrayList<User>() : state.users()) {
                if (u.nickName.toLowerCase(Locale.ROOT).contains(key) || key.equals(String.valueOf(u.roomNo))
                        || key.equals(String.valueOf(u.id))) {
                    rows.add(searchItem(c.userId, u));
                }
            }
        }
        Map<String, Object> page = page(rows, c.intParam("pageNo", 1), c.intParam("pageSize", 10));
        return new StubServer.Reply(c.param("content"), page);
    }

    private Object searchItem(int caller, User u) {
        Integer roomId = liveRoom(u.id);
        return obj("id", u.id, "roomNo", u.roomNo, "memberLevel", u.memberLevel, "nickName", u.nickName,
                "isFollowMember", isFollowing(caller, u.id) ? 1 : 0, "profilePicture", u.profilePicture,
                "liveStatus", roomId == null ? 1 : 0, "vipLevel", u.vipLevel,
                "roomInfo", roomId == null ? null : obj("roomId", roomId, "roomNo", u.roomNo, "roomOwnerId", u.id,
                        "nickName", u.nickName));
    }

    // ---- follows and live rooms, from StubState ----

    boolean isFollowing(Integer follower, int member) {
        return follower != null && state.follows(follower, member);
    }

    Set<Integer> following(int follower) {
        Set<Integer> out = new LinkedHashSet<>();
        synchronized (state) {
            for (String pair : state.follows) {
                String[] ids = pair.split(":");
                if (Integer.parseInt(ids[0]) == follower) out.add(Integer.parseInt(ids[1]));
            }
        }
        return out;
    }

    Integer liveRoom(int hostId) {
        StubState.Room r = state.roomOf(hostId);
        return r == null ? null : r.roomId;
    }

    // ---- helpers ----

    static Map<String, Object> page(List<Object> rows, int pageNo, int pageSize) {
        int from = Math.min(rows.size(), Math.max(0, (pageNo - 1) * pageSize));
        int to = Math.min(rows.size(), from + Math.max(0, pageSize));
        return obj("content", new ArrayList<>(rows.subList(from, to)), "totalElements", rows.size(),
                "number", pageNo, "size", pageSize);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
