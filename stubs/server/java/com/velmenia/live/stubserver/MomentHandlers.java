// Stand-in for the app's backend (for tests and local runs): moments (posts, pictures, likes,
// comments, reports, topics), members' positions and the post notifications, kept here in memory.
package com.velmenia.live.stubserver;

import static com.velmenia.live.stubserver.SocialHandlers.obj;
import static com.velmenia.live.stubserver.SocialHandlers.page;

import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;
import com.velmenia.live.stubserver.StubState.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Registers the dynamic/dynamicApi endpoints and square/api/positionCommit. Field names follow
 * the app's beans (DynamicDetail, DynamicSquareBean, NearByBean, DynamicComment, DynamicMessageDto). */
final class MomentHandlers {

    static final int CODE_POST_DELETED = 8001;
    static final int CODE_NOT_YOURS = 4031;
    /** Notification types: 0 a comment, 1 a like. */
    static final int MSG_COMMENT = 0;
    static final int MSG_LIKE = 1;

    static final class Post {
        int id;
        int memberId;
        String content;
        /** "url#width#height" each, as the app sends them. */
        final List<String[]> images = new ArrayList<>();
        int topicId = -1;
        String topicName;
        String place;
        Double latitude;
        Double longitude;
        long createTime;
        int views;
        final Set<Integer> likes = new LinkedHashSet<>();
    }

    static final class Comment {
        int id;
        int postId;
        int memberId;
        int toMemberId;
        String content;
        long createTime;
    }

    static final class Message {
        int id;
        int owner;
        int type;
        int postId;
        int actor;
        int operationId;
        String content;
        long createTime;
        boolean read;
    }

    private final StubState state;
    private final SocialHandlers social;
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<Integer, String> topics = new LinkedHashMap<>();
    /** member → {latitude, longitude}, from positionCommit. */
    private final Map<Integer, double[]> positions = new HashMap<>();
    /** "memberId:dynamicId:reportType" of each report. */
    private final List<String> reports = new ArrayList<>();
    private int nextId = 1;

    private MomentHandlers(StubState state, SocialHandlers social) {
        this.state = state;
        this.social = social;
    }

    static MomentHandlers register(StubServer server, StubState state, SocialHandlers social) {
        MomentHandlers h = new MomentHandlers(state, social);
        String d = "dynamic/dynamicApi/";
        server.route(d + "createDynamic", false, h::create);
        server.route(d + "deleteDynamic", false, h::delete);
        server.route(d + "getDynamicDetail", false, h::detail);
        server.route(d + "getMemberDynamiclistV2", false, h::itemFeed);
        server.route(d + "getMemberDynamiclist/V3", false, h::squareFeed);
        server.route(d + "personalDynamicList", false, h::personal);
        server.route(d + "getNearByMemberDynamiclist", false, h::nearby);
        server.route(d + "dynamicPraise", false, h::praise);
        server.route(d + "dynamicReportV2", false, h::report);
        server.route(d + "doComment", false, h::comment);
        server.route(d + "deleteComment", false, h::deleteComment);
        server.route(d + "v2/dynamicCommentList", false, h::commentList);
        server.route(d + "getDynamicMessageList", false, h::messageList);
        server.route(d + "clickDynamicMessage", false, h::clickMessage);
        server.route(d + "getUnreadDynamicMessageCount", false, h::unread);
        server.route(d + "topicList", true, c -> h.topicList());
        server.route(d + "getTopicDetail", true, h::topicDetail);
        server.route(d + "getDynamicByTopicId", true, h::topicPosts);
        server.route("square/api/positionCommit", false, h::commitPosition);
        return h;
    }

    // ---- posts ----

    private synchronized Object create(Call c) {
        Post p = new Post();
        p.id = nextId++;
        p.memberId = c.userId;
        p.content = c.param("dynamicContent");
        for (String img : c.param("imgs").split(",")) {
            if (!img.trim().isEmpty()) p.images.add((img.trim() + "##").split("#", -1));
        }
        if (p.images.isEmpty() && p.content.isEmpty()) throw new ApiError(StubServer.CODE_BAD_PARAM, "empty post");
        p.topicId = c.intParam("topicId", -1);
        p.topicName = topics.containsKey(p.topicId) ? topics.get(p.topicId) : c.param("topicName");
        p.place = c.param("position");
        double lat = number(c.param("latitude")), lon = number(c.param("longitude"));
        if (lat != 0 || lon != 0) {
            p.latitude = lat;
            p.longitude = lon;
        }
        p.createTime = StubServer.now();
        posts.put(p.id, p);
        return null;
    }

    private synchronized Object delete(Call c) {
        Post p = post(c);
        if (p.memberId != c.userId) throw new ApiError(CODE_NOT_YOURS, "not your post");
        posts.remove(p.id);
        comments.values().removeIf(m -> m.postId == p.id);
        messages.removeIf(m -> m.postId == p.id);
        return null;
    }

    private synchronized Object detail(Call c) {
        Post p = post(c);
        p.views++;
        List<Object> top = new ArrayList<>();
        for (Comment m : commentsOf(p.id)) if (top.size() < 3) top.add(commentBean(m));
        Map<String, Object> m = square(c.userId, p);
        m.put("dynamicCommentTopThreeList", top);
        m.put("totalComment", commentsOf(p.id).size());
        m.put("imgList", images(p));
        m.put("topicId", p.topicId);
        m.put("topicName", p.topicName);
        m.put("memberLevel", user(p.memberId).memberLevel);
        return m;
    }

    /** V2: DynamicItem rows, newest first, after the cursor dynamicId when it is set. */
    private synchronized Object itemFeed(Call c) {
        List<Object> rows = new ArrayList<>();
        for (Post p : feed(c.userId, c.intParam("type", 1), c.intParam("dynamicId", 0), c.intParam("pageSize", 20))) {
            String[] first = p.images.isEmpty() ? new String[] {null, "0", "0"} : p.images.get(0);
            rows.add(obj("dynamicId", p.id, "memberId", p.memberId, "dynamicContent", p.content,
                    "dynamicImgOne", first[0], "width", number(first[1]), "height", number(first[2]),
                    "dynamicHot", p.likes.size() + p.views));
        }
        return rows;
    }

    /** V3: type 1 every post, type 2 the posts of members the caller follows. */
    private synchronized Object squareFeed(Call c) {
        List<Object> rows = new ArrayList<>();
        for (Post p : feed(c.userId, c.intParam("type", 1), c.intParam("dynamicId", 0), c.intParam("pageSize", 20))) {
            rows.add(square(c.userId, p));
        }
        return rows;
    }

    private synchronized Object personal(Call c) {
        int member = c.intParam("memberId", c.userId);
        List<Object> rows = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (p.memberId != member) continue;
            List<String> urls = new ArrayList<>();
            for (String[] img : p.images) urls.add(img[0]);
            rows.add(obj("memberId", p.memberId, "dynamicId", p.id, "createTime", p.createTime,
                    "dynamicContent", p.content, "imgList", urls));
        }
        return page(rows, c.intParam("pageNo", 1), c.intParam("pageSize", 10));
    }

    /** One row per other member with a placed post (the latest), nearest to the caller first. */
    private synchronized Object nearby(Call c) {
        double[] here = positions.get(c.userId);
        if (here == null) return new ArrayList<>();
        Map<Integer, Post> latest = new LinkedHashMap<>();
        for (Post p : newestFirst()) {
            if (p.memberId != c.userId && place(p) != null && !social.isBlocked(c.userId, p.memberId)) {
                latest.putIfAbsent(p.memberId, p);
            }
        }
        List<Post> sorted = new ArrayList<>(latest.values());
        sorted.sort(Comparator.comparingDouble(p -> km(here, place(p))));
        List<Object> rows = new ArrayList<>();
        for (Post p : sorted) {
            User u = user(p.memberId);
            Map<String, Object> room = room(u);
            rows.add(obj("id", u.id, "nickName", u.nickName, "profilePicture", u.profilePicture, "gender", u.gender,
                    "birthday", u.birthday, "distance", (float) km(here, place(p)), "dynamicContent", p.content,
                    "dynamicImgList", images(p), "liveStatus", room == null ? 1 : 0, "roomInfo", room,
                    "rongCloudId", String.valueOf(u.id)));
        }
        return page(rows, c.intParam("pageNo", 1), c.intParam("pageSize", 20)).get("content");
    }

    private synchronized Object praise(Call c) {
        Post p = post(c);
        if (c.intParam("type", 1) == 2) {
            p.likes.remove(c.userId);
            messages.removeIf(m -> m.type == MSG_LIKE && m.postId == p.id && m.actor == c.userId);
        } else if (p.likes.add(c.userId)) {
            notifyOwner(p, MSG_LIKE, c.userId, c.userId, null);
        }
        return null;
    }

    private synchronized Object report(Call c) {
        Post p = post(c);
        reports.add(c.userId + ":" + p.id + ":" + c.require("reportType"));
        return null;
    }

    // ---- comments ----

    private synchronized Object comment(Call c) {
        Post p = post(c);
        Comment m = new Comment();
        m.id = nextId++;
        m.postId = p.id;
        m.memberId = c.userId;
        m.content = c.require("content");
        Comment to = comments.get(c.intParam("commentId", -1));
        m.toMemberId = to == null ? 0 : to.memberId;
        m.createTime = StubServer.now();
        comments.put(m.id, m);
        notifyOwner(p, MSG_COMMENT, c.userId, m.id, m.content);
        return null;
    }

    private synchronized Object deleteComment(Call c) {
        Comment m = comments.get(c.intParam("commentId", 0));
        if (m == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such comment");
        Post p = posts.get(m.postId);
        if (m.memberId != c.userId && (p == null || p.memberId != c.userId)) throw new ApiError(CODE_NOT_YOURS, "not your comment");
        comments.remove(m.id);
        messages.removeIf(x -> x.type == MSG_COMMENT && x.operationId == m.id);
        return null;
    }

    private synchronized Object commentList(Call c) {
        Post p = post(c);
        List<Object> rows = new ArrayList<>();
        for (Comment m : commentsOf(p.id)) rows.add(commentBean(m));
        return page(rows, c.intParam("pageNo", 1), c.intParam("pageSize", 20));
    }

    // ---- notifications ----

    private void notifyOwner(Post p, int type, int actor, int operationId, String content) {
        if (p.memberId == actor) return;
        Message m = new Message();
        m.id = nextId++;
        m.owner = p.memberId;
        m.type = type;
        m.postId = p.id;
        m.actor = actor;
        m.operationId = operationId;
        m.content = content;
        m.createTime = StubServer.now();
        messages.add(m);
    }

    private synchronized Object messageList(Call c) {
        List<Object> rows = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.owner != c.userId) continue;
            User u = user(m.actor);
            Post p = posts.get(m.postId);
            rows.add(obj("id", m.id, "type", m.type, "dynamicId", m.postId, "memberId", m.actor,
                    "nickName", u.nickName, "profilePicture", u.profilePicture, "operationId", m.operationId,
                    "content", m.content, "imgUrl", p == null || p.images.isEmpty() ? null : p.images.get(0)[0],
                    "createTime", m.createTime, "commentStatus", 0));
        }
        return page(rows, c.intParam("pageNo", 1), c.intParam("pageSize", 10));
    }

    private synchronized Object clickMessage(Call c) {
        int type = c.intParam("type", -1), op = c.intParam("operationId", 0), post = c.intParam("dynamicId", 0);
        boolean found = false;
        for (Message m : messages) {
            if (m.owner == c.userId && m.type == type && m.operationId == op && m.postId == post) {
                m.read = true;
                found = true;
            }
        }
        if (!found) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such message");
        return null;
    }

    private synchronized Object unread(Call c) {
        int n = 0;
        for (Message m : messages) if (m.owner == c.userId && !m.read) n++;
        return obj("unReadDynamicMessageCount", n);
    }

    // ---- topics and positions ----

    synchronized int addTopic(String name) {
        int id = nextId++;
        topics.put(id, name);
        return id;
    }

    private synchronized Object topicList() {
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Integer, String> t : topics.entrySet()) rows.add(obj("topicId", t.getKey(), "topicName", t.getValue()));
        return rows;
    }

    private synchronized Object topicDetail(Call c) {
        int id = c.intParam("topicId", 0);
        if (!topics.containsKey(id)) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such topic");
        return obj("topicId", id, "topicName", topics.get(id), "dynamicNum", topicPostList(id).size());
    }

    private synchronized Object topicPosts(Call c) {
        List<Object> rows = new ArrayList<>();
        for (Post p : topicPostList(c.intParam("topicId", 0))) {
            String[] first = p.images.isEmpty() ? new String[] {null, "0", "0"} : p.images.get(0);
            rows.add(obj("dynamicId", p.id, "memberId", p.memberId, "dynamicContent", p.content,
                    "dynamicImgOne", first[0], "width", number(first[1]), "height", number(first[2]),
                    "dynamicHot", p.likes.size() + p.views));
        }
        return page(rows, c.intParam("pageNo", 1), c.intParam("pageSize", 10));
    }

    private List<Post> topicPostList(int topicId) {
        List<Post> out = new ArrayList<>();
        for (Post p : newestFirst()) if (p.topicId == topicId) out.add(p);
        return out;
    }

    /** position is "latitude,longitude"; city and country are kept as the member's place. */
    private synchronized Object commitPosition(Call c) {
        String[] parts = c.require("position").split(",");
        if (parts.length != 2) throw new ApiError(StubServer.CODE_BAD_PARAM, "position is not lat,lon");
        positions.put(c.userId, new double[] {number(parts[0]), number(parts[1])});
        return null;
    }

    synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    synchronized int likes(int postId) {
        Post p = posts.get(postId);
        return p == null ? -1 : p.likes.size();
    }

    /** The ids of the member's posts, newest first. */
    synchronized List<Integer> postsOf(int memberId) {
        List<Integer> ids = new ArrayList<>();
        for (Post p : newestFirst()) if (p.memberId == memberId) ids.add(p.id);
        return ids;
    }

    // ---- helpers ----

    private Post post(Call c) {
        Post p = posts.get(c.intParam("dynamicId", 0));
        if (p == null) throw new ApiError(CODE_POST_DELETED, "post deleted");
        return p;
    }

    private List<Post> newestFirst() {
        List<Post> out = new ArrayList<>(posts.values());
        java.util.Collections.reverse(out);
        return out;
    }

    private List<Post> feed(Integer caller, int type, int before, int size) {
        Set<Integer> followed = social.following(caller);
        List<Post> out = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (out.size() >= size) break;
            if (before > 0 && p.id >= before) continue;
            if (type == 2 && !followed.contains(p.memberId)) continue;
            if (social.isBlocked(caller, p.memberId)) continue;
            out.add(p);
        }
        return out;
    }

    private List<Comment> commentsOf(int postId) {
        List<Comment> out = new ArrayList<>();
        for (Comment m : comments.values()) if (m.postId == postId) out.add(m);
        return out;
    }

    private Map<String, Object> square(Integer caller, Post p) {
        User u = user(p.memberId);
        Map<String, Object> room = room(u);
        double[] at = place(p);
        return obj("dynamicId", p.id, "memberId", p.memberId, "nickName", u.nickName,
                "profilePicture", u.profilePicture == null ? "" : u.profilePicture, "gender", u.gender, "createTime", p.createTime,
                "dynamicContent", p.content, "dynamicImgList", images(p), "dynamicPraiseNum", p.likes.size(),
                "isPraise", caller != null && p.likes.contains(caller) ? 1 : 0,
                "dynamicCommentNum", commentsOf(p.id).size(), "dynamicViewNum", p.views,
                "isFollowMember", Integer.valueOf(p.memberId).equals(caller) || social.isFollowing(caller, p.memberId) ? 1 : 0,
                "liveStatus", room == null ? 1 : 0, "roomInfo", room, "position", p.place == null ? "" : p.place,
                "latitude", at == null ? 0 : at[0], "longitude", at == null ? 0 : at[1],
                "rongCloudId", String.valueOf(u.id));
    }

    private Map<String, Object> commentBean(Comment m) {
        User u = user(m.memberId);
        User to = m.toMemberId == 0 ? null : user(m.toMemberId);
        return obj("id", m.id, "dynamicId", m.postId, "memberId", m.memberId, "commentContent", m.content,
                "commentMemberNickName", u.nickName, "commentMemberLevel", u.memberLevel, "commentMemberSex", u.gender,
                "profilePicture", u.profilePicture, "createTime", m.createTime, "toMemberId", m.toMemberId,
                "toCommentMemberNickName", to == null ? null : to.nickName, "type", to == null ? 0 : 1);
    }

    private List<Object> images(Post p) {
        List<Object> out = new ArrayList<>();
        for (String[] img : p.images) {
            out.add(obj("imgUrl", img[0], "width", (int) number(img[1]), "height", (int) number(img[2])));
        }
        return out;
    }

    private Map<String, Object> room(User u) {
        Integer roomId = social.liveRoom(u.id);
        return roomId == null ? null : obj("roomId", roomId, "roomNo", u.roomNo, "roomOwnerId", u.id, "nickName", u.nickName);
    }

    /** The post's own place, else its author's last committed position. */
    private double[] place(Post p) {
        if (p.latitude != null) return new double[] {p.latitude, p.longitude};
        return positions.get(p.memberId);
    }

    private User user(int id) {
        User u = state.user(id);
        if (u == null) throw new ApiError(AccountHandlers.CODE_NO_MEMBER, "no such member");
        return u;
    }

    /** Great-circle distance in kilometres. */
    static double km(double[] a, double[] b) {
        double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
        double dLa = la2 - la1, dLo = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double number(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(StubServer.CODE_BAD_PARAM, "not a number: " + s);
        }
    }
}
