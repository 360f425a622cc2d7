// Stand-in for the app's backend (for tests and local runs): private chat and system
// messages, answered from the state this class keeps and the members in StubState.
package com.velmenia.live.stubserver;

import com.google.gson.JsonParser;
import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;
import com.velmenia.live.stubserver.StubState.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.velmenia.live.stubserver.AccountHandlers.obj;

/**
 * Registers the chat and contact endpoints. A member's IM id is its member id; friends are mutual
 * follows. Each member has DAILY_FREE free
 * private messages a day; each message checked takes one, and past them a message costs PRICE
 * diamonds (4005 when the member has fewer). System messages go to every member, newest first.
 */
final class ChatHandlers {

    static final int DAILY_FREE = 3;
    static final int PRICE = 10;
    static final int CODE_NO_DIAMONDS = 4005;

    private final StubState state;
    /** Free messages left today, by member; a member not in it has DAILY_FREE. */
    private final Map<Integer, Integer> freeLeft = new HashMap<>();
    private final Map<Integer, Long> freeDay = new HashMap<>();
    private final SocialHandlers social;
    private final List<Map<String, Object>> systemMessages = new ArrayList<>();
    /** How many system messages there were when each member last fetched the list. */
    private final Map<Integer, Integer> systemSeen = new HashMap<>();

    private ChatHandlers(StubState state, SocialHandlers social) {
        this.state = state;
        this.social = social;
    }

    static ChatHandlers register(StubServer server, StubState state, SocialHandlers social) {
        ChatHandlers h = new ChatHandlers(state, social);
        server.route("member/privateLetterList", false, h::privateLetterList);
        server.route("member/checkChaterStatus", false, h::chaterStatus);
        server.route("member/queryPrivateMessageFreeCountByUserId", false, h::freeCount);
        server.route("member/checkAndPurchasePrivateMessage", false, h::checkMessage);
        server.route("system/message/list", false, h::systemMessages);
        server.route("contacts/friendList", false, c -> h.contacts(c, true));
        server.route("contacts/followMemberList", false, c -> h.contacts(c, false));
        return h;
    }

    // ---- conversations ----

    /** The members behind the IM ids in "phones" (a JSON list): friends (mutual follows), then the rest. */
    private Object privateLetterList(Call c) {
        int me = c.userId;
        List<Object> friends = new ArrayList<>();
        List<Object> strangers = new ArrayList<>();
        JsonParser.parseString(c.require("phones")).getAsJsonArray().forEach(e -> {
            User u = userOf(e.getAsString());
            if (u == null) return;
            Map<String, Object> bean = obj("countryName", u.country, "headImg", u.profilePicture,
                    "memberId", String.valueOf(u.id), "nickName", u.nickName,
                    "rongCloudId", String.valueOf(u.id), "roomNo", String.valueOf(u.roomNo));
            (isFollowing(me, u.id) && isFollowing(u.id, me) ? friends : strangers).add(bean);
        });
        return obj("friendList", friends, "strangeList", strangers);
    }

    private Object chaterStatus(Call c) {
        int other = member(c.require("memberId")).id;
        synchronized (this) {
            return obj("blackFlag", social.isBlocked(c.userId, other) ? 1 : 0,
                    "followFlag", isFollowing(c.userId, other) ? 1 : 0);
        }
    }

    // ---- free messages ----

    private Object freeCount(Call c) {
        member(c.require("toRongCloudUserId"));
        User me = state.user(c.userId);
        // A VIP has no extra free chats here (0); -1 marks a member who is not a VIP.
        return obj("leftCount", left(c.userId), "price", PRICE, "today", 1, "totalFreeCount", DAILY_FREE,
                "validTimeMillis", dayStart() + 24L * 3600 * 1000, "freeChatNumber", me.vipLevel > 0 ? 0 : -1,
                "freeChatFlag", 0);
    }

    private synchronized Object checkMessage(Call c) {
        member(c.require("toRongCloudUserId"));
        int left = left(c.userId);
        if (left <= 0) {
            synchronized (state) {
                StubState.Balance b = state.balance(c.userId);
                if (b.diamonds < PRICE) throw new ApiError(CODE_NO_DIAMONDS, "not enough diamonds");
                b.diamonds -= PRICE;
            }
            return obj("leftCount", 0);
        }
        freeLeft.put(c.userId, left - 1);
        return obj("leftCount", left - 1);
    }

    private synchronized int left(int userId) {
        long today = dayStart();
        if (!Long.valueOf(today).equals(freeDay.get(userId))) {
            freeDay.put(userId, today);
            freeLeft.put(userId, DAILY_FREE);
        }
        return freeLeft.get(userId);
    }

    synchronized void setFreeLeft(int userId, int left) {
        freeDay.put(userId, dayStart());
        freeLeft.put(userId, left);
    }

    /** The members that the caller (or theMemberId, an id or a room number) follows, or only its friends (mutual follows); paged. */
    private Object contacts(Call c, boolean friends) {
        User them = c.param("theMemberId").isEmpty() ? null : state.userByIdOrRoomNo(c.intParam("theMemberId", 0));
        if (them == null && !c.param("theMemberId").isEmpty()) throw new ApiError(AccountHandlers.CODE_NO_MEMBER, "no such member");
        int of = them == null ? c.userId : them.id;
        List<Object> all = new ArrayList<>();
        List<String> pairs;
        synchronized (state) {
            pairs = new ArrayList<>(state.follows);
        }
        for (String f : pairs) {
            int at = f.indexOf(':');
            int followed = Integer.parseInt(f.substring(at + 1));
            if (Integer.parseInt(f.substring(0, at)) != of || friends && !isFollowing(followed, of)) continue;
            User u = state.user(followed);
            all.add(obj("memberId", u.id, "nickName", u.nickName, "profilePicture", u.profilePicture,
                    "rongCloudUserId", String.valueOf(u.id), "gender", u.gender, "memberLevel", u.memberLevel,
                    "vipLevel", u.vipLevel, "memberDescribe", u.memberDescribe, "liveStatus", state.roomOf(u.id) == null ? 1 : 0,
                    "livingRemind", state.liveReminds.contains(of + ":" + u.id) ? 1 : 0));
        }
        int size = Math.max(1, c.intParam("pageSize", 20));
        int from = Math.min(all.size(), (Math.max(1, c.intParam("pageNo", 1)) - 1) * size);
        return obj("totalElements", all.size(), "content", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    /** Whether a follows b: the one follow lookup of the chat endpoints. */
    private boolean isFollowing(int a, int b) {
        return state.follows(a, b);
    }

    // ---- system messages ----

    /** msgType 0 a text message, 1 an image message (its picture in backgroundUrl). */
    synchronized void addSystemMessage(String title, String content, int linkType, String linkUrl, int msgType,
                                       String backgroundUrl) {
        systemMessages.add(0, obj("backgroundUrl", backgroundUrl, "id", systemMessages.size() + 1, "linkType", linkType,
                "linkUrl", linkUrl, "msgContent", content, "msgTitle", title, "msgType", msgType,
                "releaseTime", StubServer.now()));
    }

    /** The newest system message as startInitUser carries it (LastMessageBean), read once the member fetched the list since; null while there is none. */
    synchronized Map<String, Object> lastMessage(int userId) {
        if (systemMessages.isEmpty()) return null;
        Map<String, Object> m = systemMessages.get(0);
        return obj("isRead", systemSeen.getOrDefault(userId, 0) == systemMessages.size() ? 1 : 0,
                "msgContent", m.get("msgContent"), "msgTitle", m.get("msgTitle"), "releaseTime", m.get("releaseTime"));
    }

    private synchronized Object systemMessages(Call c) {
        int page = Math.max(1, c.intParam("pageNo", 1));
        int size = Math.max(1, c.intParam("pageSize", 20));
        int from = Math.min(systemMessages.size(), (page - 1) * size);
        int to = Math.min(systemMessages.size(), from + size);
        systemSeen.put(c.userId, systemMessages.size());
        return obj("number", page, "size", size, "totalElements", systemMessages.size(),
                "content", new ArrayList<>(systemMessages.subList(from, to)));
    }

    // ---- helpers ----

    private User userOf(String id) {
        try {
            return state.user(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private User member(String id) {
        User u = userOf(id);
        if (u == null) throw new ApiError(AccountHandlers.CODE_NO_MEMBER, "no such member");
        return u;
    }

    private static long dayStart() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
