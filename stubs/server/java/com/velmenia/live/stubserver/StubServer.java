// Stand-in for the app's backend (for tests and local runs): a small HTTP server on 127.0.0.1 that
// answers the app's API calls from in-memory state, inside the app's JSON envelope.
package com.velmenia.live.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every path is POST (GET works too). Parameters from the query string, a form body and a flat
 * JSON body are merged into one string map. Every answer is HTTP 200 with
 * {"code","message","serverTime","data"}.
 */
public final class StubServer {

    /** One request as it arrived: normalised path, identity headers and merged parameters. */
    public static final class Recorded {
        public final String method;
        public final String path;
        /** Only the identity headers: "token" and "id", when present. */
        public final Map<String, String> headers;
        public final Map<String, String> params;

        Recorded(String method, String path, Map<String, String> headers, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.headers = Collections.unmodifiableMap(headers);
            this.params = Collections.unmodifiableMap(params);
        }

        public String param(String key) {
            return params.get(key);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + headers + " " + params;
        }
    }

    /** A non-zero answer code; the handler's message goes to the client and data is null. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        /** Sent as data with the code, for the answers that carry details of the refusal. */
        final Object data;

        ApiError(int code, String message) {
            this(code, message, null);
        }

        ApiError(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** What a handler sees of one request. userId is the caller when the token is valid, else null. */
    static final class Call {
        final String path;
        final Map<String, String> params;
        final Integer userId;

        Call(String path, Map<String, String> params, Integer userId) {
            this.path = path;
            this.params = params;
            this.userId = userId;
        }

        String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        String require(String key) {
            String v = param(key);
            if (v.isEmpty()) throw new ApiError(CODE_BAD_PARAM, "missing parameter: " + key);
            return v;
        }

        int intParam(String key, int fallback) {
            String v = param(key);
            if (v.isEmpty()) return fallback;
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new ApiError(CODE_BAD_PARAM, "not a number: " + key);
            }
        }
    }

    /** A handler's answer that is the whole body, sent without the envelope. */
    static final class Bare {
        final Map<String, Object> body;

        Bare(Map<String, Object> body) {
            this.body = body;
        }
    }

    /** A handler's answer with its own message in place of "success". */
    static final class Reply {
        final String message;
        final Object data;

        Reply(String message, Object data) {
            this.message = message;
            this.data = data;
        }
    }

    interface Handler {
        Object handle(Call call);
    }

    private static final class Route {
        final boolean open;
        final Handler handler;

        Route(boolean open, Handler handler) {
            this.open = open;
            this.handler = handler;
        }
    }

    static final int CODE_BAD_PARAM = 4000;
    static final int CODE_TOKEN_INVALID = 4101;
    static final int CODE_NO_ENDPOINT = 404;
    static final int CODE_SERVER_ERROR = 500;

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final StubState state = new StubState();
    final SocialHandlers social;
    private final MomentHandlers moments;
    private final PendingScreenHandlers pending;
    private final SquareHandlers square;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<Recorded> recorded = new CopyOnWriteArrayList<>();
    private final HttpServer http;
    /** When set (by main), each request and each SMS code is printed, since no SMS can be read. */
    private volatile boolean verbose;
    private final ExecutorService executor;

    private StubServer(int port) throws IOException {
        AccountHandlers.register(this, state);
        pending = PendingScreenHandlers.register(this, state);
        me = MeHandlers.register(this, state, pending);
        LiveListHandlers.register(this, state, me);
        RoomHandlers.register(this, state);
        VoiceRoomHandlers.register(this, state);
        guests = RoomGuestHandlers.register(this, state);
        pk = RoomTaskPkHandlers.register(this, state);
        social = SocialHandlers.register(this, state);
        chat = ChatHandlers.register(this, state, social);
        moments = MomentHandlers.register(this, state, social);
        square = SquareHandlers.register(this, state);
        profileShop = ProfileShopHandlers.register(this, state);
        giftGames = GiftGameHandlers.register(this, state);
        walletTasks = WalletTaskHandlers.register(this, state, me, pending);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot listen on port " + port, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        server.verbose = true;
        System.out.println(server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL with an empty path, so relative and root-relative API paths coincide. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- test helpers ----

    /** Whether the room's host has stepped away (hostLeave) and not come back. */
    public boolean hostAway(int roomNo) {
        synchronized (state) {
            return state.live(state.roomByNo(roomNo)).hostAway;
        }
    }

    /** Every request handled so far, oldest first. */
    public List<Recorded> requests() {
        return new ArrayList<>(recorded);
    }

    /** The requests handled on one path (given with or without a leading slash). */
    public List<Recorded> requests(String path) {
        String p = normalise(path);
        List<Recorded> out = new ArrayList<>();
        for (Recorded r : recorded) if (r.path.equals(p)) out.add(r);
        return out;
    }

    public void clearRequests() {
        recorded.clear();
    }

    /** Adds a member as register/v2 would; returns its id. */
    public int addUser(String phone, String areaCode, String password, String nickName) {
        return state.createUser(phone, areaCode, "", password, nickName, now()).id;
    }

    /** A copy of the member's current state, or null. */
    public StubState.User user(int id) {
        StubState.User u = state.user(id);
        synchronized (state) {
            return u == null ? null : u.copy();
        }
    }

    public StubState.User userByPhone(String phone) {
        StubState.User u = state.userByPhone(phone);
        return u == null ? null : user(u.id);
    }

    /** Issues a fresh token for the member, as a login would. */
    public String newToken(int userId) {
        return state.newSession(userId, now()).token;
    }

    /** Makes every token of the member invalid (the app then gets 4101). */
    public void dropTokens(int userId) {
        state.dropSessions(userId);
    }

    /** The last SMS code sent to this phone, whatever its codeSource; null if none. */
    public String lastCode(String phone) {
        return state.lastCode(phone);
    }

    /** The push token the member last uploaded, or null. */
    public String pushToken(int userId) {
        return state.pushToken(userId);
    }

    /** Gives the member a brand in the fans club of roomNo; returns its fbUuid. */
    public String addFansBrand(int userId, int roomNo, String fbName, int fbLevel, int intimacy) {
        return state.addBrand(userId, roomNo, fbName, fbLevel, intimacy).fbUuid;
    }

    /** The member's brand is lost (fbStatus 2) until retrieved. */
    public void loseFansBrand(int userId, String fbUuid) {
        synchronized (state) {
            state.brand(userId, fbUuid).lost = true;
        }
    }

    // ---- me, wallet, vip ----

    final MeHandlers me;

    /** Adds experience to the member; its level becomes the one the experience reaches. */
    public void addExperience(int userId, int exp) {
        int total;
        synchronized (me) {
            total = me.me(userId).exp += exp;
        }
        setMemberLevel(userId, MeHandlers.levelOf(total));
    }

    /** The member's withdraw password as set, or null. */
    public String payPassword(int userId) {
        synchronized (me) {
            return me.me(userId).payPassword;
        }
    }

    public void setPayPassword(int userId, String password) {
        synchronized (me) {
            me.me(userId).payPassword = password;
        }
    }

    /** The phone the member withdraws with, or null. */
    public String withdrawPhone(int userId) {
        return me.phoneOf(userId);
    }

    /** Offers a diamond product on the recharge screens (kept if the productId is there); returns its chargeId. */
    public int addProduct(String productId, int diamonds, String money) {
        return me.addProduct(productId, diamonds, money);
    }

    public long diamonds(int userId) {
        return me.diamonds(userId);
    }

    public long gold(int userId) {
        return me.gold(userId);
    }

    public void setGold(int userId, long gold) {
        synchronized (state) {
            state.balance(userId).gold = gold;
        }
    }

    /** Adds a coin-to-diamond exchange (coins spent, diamonds got); returns its id. */
    public int addExchangeRule(int coins, int diamonds) {
        return me.addExchangeRule(coins, diamonds);
    }

    /** Adds a VIP tier; with a subscriptionSku it is subscribed in the store, else bought with diamonds. Returns its id. */
    public int addVipTier(String name, int level, int onePrice, int nextPrice, String subscriptionSku) {
        return me.addVipTier(name, level, onePrice, nextPrice, subscriptionSku);
    }

    /** The store that the backend verifies a reported purchase with: its record (JSON) of the purchase under a store order id or purchase token; null if it sold none. */
    public interface Store {
        String purchase(String orderIdOrToken);
    }

    private volatile Store store;

    /** The tests hand it the in-process Play Store stand-in; run alone, no purchase can be verified. */
    public void setStore(Store store) {
        this.store = store;
    }

    /** The store's record of a purchase, productId and developerPayload "" when absent; null if the store sold none. */
    JsonObject storePurchase(String orderIdOrToken) {
        Store s = store;
        String json = s == null ? null : s.purchase(orderIdOrToken);
        if (json == null) return null;
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        for (String k : new String[] {"productId", "developerPayload"}) if (!o.has(k)) o.addProperty(k, "");
        return o;
    }

    // ---- live lists ----

    /** Opens a live room for the host as room/create would (type 0 video, 1 audio, 3 guest live); returns it. */
    public StubState.Room createRoom(int hostId, String title, int type, int label, String language, String country) {
        StubState.Room r = state.createRoom(hostId, title, type, label, now());
        synchronized (state) {
            r.language = language;
            r.country = country;
            r.imageUrl = "cover/" + r.roomNo + ".jpg";
        }
        return r;
    }

    public void setSuperMember(int userId) {
        synchronized (state) {
            state.user(userId).superMember = 1;
        }
    }

    /** Ends every live room (tests share one server). */
    public void endRooms() {
        synchronized (state) {
            for (StubState.Room r : state.rooms) r.status = 0;
        }
    }

    /** Adds a banner at location (1 popular, 2 party) that ends an hour from now; returns its id. */
    public int addBanner(int location, String name, String linkUrl) {
        return state.addBanner(location, name, linkUrl, now() + 3600_000L).id;
    }

    public int addLabel(String name, String language) {
        synchronized (state) {
            StubState.Label l = new StubState.Label();
            l.id = state.labels.size() + 1;
            l.name = name;
            l.language = language;
            state.labels.add(l);
            return l.id;
        }
    }

    /** The continent the country lists give this country. */
    public void setContinent(String country, int continent) {
        state.continents.put(country, continent);
    }

    public void follow(int follower, int followee) {
        synchronized (state) {
            state.follows.add(follower + ":" + followee);
        }
    }

    public boolean follows(int follower, int followee) {
        return state.follows(follower, followee);
    }

    /** Records a gift of this value given now, as gift/give would. */
    public void addGift(int from, int to, long value) {
        synchronized (state) {
            StubState.GiftRecord g = new StubState.GiftRecord();
            g.from = from;
            g.to = to;
            g.value = value;
            g.time = now();
            state.gifts.add(g);
        }
    }

    public void setDiamonds(int userId, long diamonds) {
        synchronized (state) {
            state.balance(userId).diamonds = diamonds;
        }
    }

    public void setActionFee(int action, int diamonds) {
        synchronized (state) {
            state.actionFees.put(action, diamonds);
        }
    }

    /** Sets the sign-in reward of day 1-7 of the week: coins, a VIP badge (level, days; 0 none) and a room to open (0 none). */
    public void setSignReward(int day, int gold, int vipLevel, int vipDays, int roomNo) {
        synchronized (state) {
            StubState.SignReward r = state.signRewards.get(day - 1);
            r.gold = gold;
            r.vipLevel = vipLevel;
            r.vipDays = vipDays;
            r.roomNo = roomNo;
        }
    }

    /** The room's cover, or null when no room has that number. */
    public String roomImage(int roomNo) {
        synchronized (state) {
            for (StubState.Room r : state.rooms) if (r == state.roomByNo(roomNo)) return r.imageUrl;
            return null;
        }
    }

    // ---- rooms ----

    /** Who broadcasts in the RTC channel named by a live room's number: its host and, while a PK runs, the opponent relayed in. */
    public int[] broadcasters(String channel) {
        synchronized (state) {
            StubState.Room r = channel.matches("\\d{1,9}") ? state.roomByNo(Integer.parseInt(channel)) : null;
            if (r == null || r.status != 1) return new int[0];
            int opponent = pk.opponent(r.hostId);
            return opponent == 0 ? new int[] {r.hostId} : new int[] {r.hostId, opponent};
        }
    }

    /** Where the RTC service hears that a channel's broadcasters changed (none when run alone). */
    public interface BroadcastersSink {
        void changed(String channel);
    }

    private volatile BroadcastersSink broadcastersSink;
    /** The broadcasters last told for each channel that had any. */
    private final Map<String, List<Integer>> toldBroadcasters = new HashMap<>();

    public void setBroadcastersSink(BroadcastersSink sink) {
        broadcastersSink = sink;
    }

    /** After a request: each live room's channel whose broadcasters changed (a room opened or ended, a PK started or ended) is told. */
    private void tellBroadcasters() {
        BroadcastersSink sink = broadcastersSink;
        if (sink == null) return;
        List<String> changed = new ArrayList<>();
        synchronized (state) {
            Set<String> channels = new HashSet<>(toldBroadcasters.keySet());
            for (StubState.Room r : state.rooms) if (r.status == 1) channels.add(String.valueOf(r.roomNo));
            for (String channel : channels) {
                List<Integer> now = new ArrayList<>();
                for (int id : broadcasters(channel)) now.add(id);
                List<Integer> told = toldBroadcasters.getOrDefault(channel, new ArrayList<>());
                if (now.equals(told)) continue;
                if (now.isEmpty()) toldBroadcasters.remove(channel);
                else toldBroadcasters.put(channel, now);
                changed.add(channel);
            }
        }
        for (String channel : changed) sink.changed(channel);
    }

    /** Where the backend's room messages go: the IM service its members are on (none when run alone). */
    public interface ImSink {
        void send(String channel, String message);
    }

    private volatile ImSink imSink;

    public void setImSink(ImSink sink) {
        imSink = sink;
    }

    void pushToChannel(String channel, String message) {
        log("im " + channel + " " + message);
        ImSink sink = imSink;
        if (sink != null) sink.send(channel, message);
    }

    /** Where the backend's private IM messages go (the IM service's server side): sender, receiver, the type's tag and its JSON. */
    public interface PrivateSink {
        void send(int from, int to, String objectName, String content);
    }

    private volatile PrivateSink privateSink;

    public void setPrivateSink(PrivateSink sink) {
        privateSink = sink;
    }

    void sendPrivate(int from, int to, String objectName, String content) {
        log("im private " + from + " -> " + to + " " + objectName + " " + content);
        PrivateSink sink = privateSink;
        if (sink != null) sink.send(from, to, objectName, content);
    }

    /** Puts a red bag of gold in the room, open now for a minute, for shares members; returns its id. */
    public int addRedBag(int roomNo, long gold, int shares) {
        synchronized (state) {
            StubState.RedBag b = new StubState.RedBag();
            b.id = state.redBags.size() + 1;
            b.roomNo = roomNo;
            b.gold = gold;
            b.shares = shares;
            b.startTime = now() - 1000;
            b.expireTime = now() + 60_000;
            state.redBags.add(b);
            return b.id;
        }
    }

    /** The live room this host opened, or null. */
    public StubState.Room liveRoomOf(int hostId) {
        return state.roomOf(hostId);
    }

    /** Who is watching the room now, and who ever joined it. */
    public List<Integer> viewers(int roomId, boolean ever) {
        synchronized (state) {
            for (StubState.Room r : state.rooms) {
                if (r.roomId == roomId) return new ArrayList<>(ever ? state.live(r).joined : state.live(r).viewers);
            }
        }
        return new ArrayList<>();
    }

    // --- PK and room tasks test hooks ---

    final RoomTaskPkHandlers pk;

    /** How long a PK match waits, a PK runs and its punishment lasts, in ms. */
    public void setPkTimes(long match, long pking, long punish) {
        synchronized (state) {
            pk.matchMillis = match;
            pk.pkMillis = pking;
            pk.punishMillis = punish;
        }
    }

    /** A play entry every room's play menu lists: jumpType 1 web dialog, 2 keyword or goRoom:, 3 web page. */
    public int addPlayEntry(int jumpType, String jumpUrl) {
        return pk.addPlay(jumpType, jumpUrl);
    }

    /** The member's level (above 10 a host may PK). */
    public void setMemberLevel(int userId, int level) {
        synchronized (state) {
            state.user(userId).memberLevel = level;
        }
    }

    // ---- chat and push ----

    final ChatHandlers chat;

    /** Sets how many free private messages the member has left today. */
    public void setFreeMessages(int userId, int left) {
        chat.setFreeLeft(userId, left);
    }

    /** Adds a system message that every member sees; linkType 1 and 3 are web pages, 2 in-app. */
    public void addSystemMessage(String title, String content, int linkType, String linkUrl) {
        chat.addSystemMessage(title, content, linkType, linkUrl, 0, null);
    }

    /** Adds an image system message (msgType 1) showing the picture at imageUrl. */
    public void addSystemImageMessage(String title, String content, int linkType, String linkUrl, String imageUrl) {
        chat.addSystemMessage(title, content, linkType, linkUrl, 1, imageUrl);
    }

    // ---- moments, search, blocks ----

    /** Adds a topic that posts can be filed under; returns its id. */
    public int addTopic(String name) {
        return moments.addTopic(name);
    }

    /** The ids of the member's posts, newest first. */
    public List<Integer> postsOf(int memberId) {
        return moments.postsOf(memberId);
    }

    /** The post's like count, or -1 once it is deleted. */
    public int likes(int postId) {
        return moments.likes(postId);
    }

    /** Each report as "memberId:dynamicId:reportType". */
    public List<String> reports() {
        return moments.reports();
    }

    // --- wallet and tasks test hooks ---

    /** Whether the follower is reminded when the followee goes live. */
    public boolean remindsLive(int follower, int followee) {
        return state.liveReminds.contains(follower + ":" + followee);
    }

    /** The bank info the member's withdrawals are paid to, or null. */
    public String bankInfo(int userId) {
        synchronized (me) {
            return me.me(userId).bankInfo;
        }
    }

    private final WalletTaskHandlers walletTasks;

    /** The evidence addresses of the withdrawal's appeal, as sent (null without an appeal). */
    public List<String> appealImages(long withdrawalId) {
        WalletTaskHandlers.Appeal a = walletTasks.appealOf(withdrawalId);
        return a == null ? null : a.urls;
    }

    // --- room guests test hooks ---

    final RoomGuestHandlers guests;

    /** Each room report as "reporter:roomNo:memberId:reportType". */
    public List<String> roomReports() {
        return guests.reports();
    }

    public void setVipLevel(int userId, int level) {
        synchronized (state) {
            state.user(userId).vipLevel = level;
        }
    }

    /** 1 makes the member a signed broadcaster. */
    public void setSignFlag(int userId, int flag) {
        synchronized (state) {
            state.user(userId).signFlag = flag;
        }
    }

    /** How many free looks at other members' social handles the member has left. */
    public void setFreeSocialLooks(int userId, int left) {
        synchronized (state) {
            state.freeSocialLooks.put(userId, left);
        }
    }

    /** How many free looks at other members' private photos the member has left. */
    public void setFreePhotoLooks(int userId, int left) {
        synchronized (state) {
            state.freePhotoLooks.put(userId, left);
        }
    }

    /** How many shares the member reported. */
    public int shares(int userId) {
        return guests.shares(userId);
    }

    // ---- pending screens ----

    /** Records a withdrawal of the member (auditStatus "0".."6" as the progress screen reads it: "5" paid, "6" received); returns its id. */
    public long addWithdrawal(int userId, int gold, String auditStatus, long createTime) {
        return me.recordWithdrawal(userId, gold, auditStatus, createTime);
    }

    /** Records a square match of the member with matched, made on matchDay. */
    public void addSquareMatch(int userId, int matchedId, String matchDay) {
        pending.addMatch(userId, matchedId, matchDay);
    }

    /** Records a coin-to-diamond exchange of the member. */
    public void addDiamondExchange(int userId, int coins, int diamonds, long payTime) {
        pending.addExchange(userId, coins, diamonds, payTime);
    }

    // --- square test hooks ---

    /** The member starts a voice match of this type, as the app's start does. */
    public void startSquareMatch(int userId, int matchType) {
        square.start(userId, matchType, "");
    }

    /** The member's voice match as the app reads it (status, channelUuid, mvUuid, ...). */
    public Map<String, Object> squareMatch(int userId) {
        return square.matchOf(userId);
    }

    /** Adds a call topic; returns its uuid. */
    public String addSquareTopic(String title, String content) {
        return square.addTopic(title, content);
    }

    // --- profiles and mall test hooks ---

    final ProfileShopHandlers profileShop;

    /** Puts a decoration on sale (type 1 avatar box, 2 mount); returns its equipmentId. */
    public int addShopItem(int type, String name, int showStyle) {
        return profileShop.addItem(type, name, showStyle);
    }

    /** Adds a period of days for price diamonds to the item; returns its configId. */
    public long addShopPeriod(int equipmentId, int days, int price) {
        return profileShop.addPeriod(equipmentId, days, price);
    }

    /** Gives the member the item until expireTime. */
    public void giveEquipment(int userId, int equipmentId, long expireTime) {
        profileShop.give(userId, equipmentId, expireTime);
    }

    /** Offers a member label of type 1..3 in a language; returns its id. */
    public int addMemberLabel(int typeId, String name, String language) {
        return profileShop.addMemberLabel(typeId, name, language);
    }

    /** Records a broadcast the member made before, of minutes from start. */
    public void addBroadcast(int hostId, long start, int minutes) {
        profileShop.addBroadcast(hostId, start, minutes);
    }

    /** The member's profile photos' addresses, in order, and label ids. */
    public List<String> headImages(int userId) {
        List<String> out = new ArrayList<>();
        synchronized (state) {
            for (StubState.HeadImage i : state.headImages.getOrDefault(userId, new ArrayList<>())) out.add(i.url);
        }
        return out;
    }

    /** The member's private photos as uploaded, oldest first. */
    public List<String> privatePhotos(int userId) {
        synchronized (state) {
            return new ArrayList<>(state.privatePhotos.getOrDefault(userId, new ArrayList<>()));
        }
    }

    public void addPrivatePhoto(int userId, String photo) {
        synchronized (state) {
            state.privatePhotos.computeIfAbsent(userId, k -> new ArrayList<>()).add(photo);
        }
    }

    public List<Integer> memberLabels(int userId) {
        synchronized (state) {
            return new ArrayList<>(state.memberLabels.getOrDefault(userId, new ArrayList<>()));
        }
    }

    /** Web pages (a test's local HTML files), served as they are at web/name. */
    private final Map<String, String> pages = new java.util.concurrent.ConcurrentHashMap<>();

    /** Serves html at web/name; returns its address without a scheme, as the app's links come. */
    public String addPage(String name, String html) {
        pages.put("web/" + name, html);
        return "127.0.0.1:" + port() + "/web/" + name;
    }

    private final Map<String, byte[]> placeholders = new HashMap<>();

    /**
     * The icon of a gift in the catalogue (path gift/N.png) or of a sign-in reward of the week (sign/N.png,
     * room/N.png, vip/N.png) or of a country with a live room (country/name.png) or of a label (label/N.png): a plain placeholder, a small
     * PNG of one colour for each path; null for other paths.
     */
    private synchronized byte[] giftIcon(String path) {
        if (!path.matches("(gift|sign|room|vip|label)/\\d{1,9}\\.png|country/[^/]+\\.png")) return null;
        String kind = path.substring(0, path.indexOf('/'));
        String name = path.substring(kind.length() + 1, path.length() - 4);
        synchronized (state) {
            if (kind.equals("label") ? state.labels.stream().noneMatch(l -> l.id == Integer.parseInt(name))
                    : kind.equals("country") ? !LiveListHandlers.countryImage(state, name) : kind.equals("gift")
                    ? !giftGames.catalogue.containsKey(Integer.parseInt(name)) : !LiveListHandlers.weekImage(state, kind, Integer.parseInt(name))) return null;
        }
        return placeholders.computeIfAbsent(path, p -> {
            int rgb = imageColour(p);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 16 * 16; i++) image.setRGB(i % 16, i / 16, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return png.toByteArray();
        });
    }

    /**
     * The opaque colour of the placeholder served at this path: each address its own hue, so that icons side by side
     * tell apart. The number in the path steps the hue by the golden ratio's fraction, so near numbers differ clearly.
     */
    public static int imageColour(String path) {
        java.util.regex.Matcher number = java.util.regex.Pattern.compile("\\d+").matcher(path);
        double hue = (path.replaceAll("\\d+", "").hashCode() & 0xffff) / 65536d + (number.find() ? Long.parseLong(number.group()) * 0.6180339887 : 0);
        return java.awt.Color.HSBtoRGB((float) (hue - Math.floor(hue)), 0.6f, 0.85f);
    }

    /** The member's decorations as "equipmentId:inUse", oldest first. */
    public List<String> equipmentOf(int userId) {
        return profileShop.owned(userId);
    }

    // --- gifts and games test hooks ---

    private final GiftGameHandlers giftGames;

    /** Adds a gift to the catalogue (fans: listed as a fans gift; sendType 1 may be sent many at once); returns its id. */
    public int addGiftItem(String name, int price, int sendType, boolean fans) {
        return addGiftItem(name, price, sendType, fans, 0);
    }

    /** giftType 1: a full-screen gift. */
    public int addGiftItem(String name, int price, int sendType, boolean fans, int giftType) {
        synchronized (state) {
            GiftGameHandlers.Gift g = new GiftGameHandlers.Gift();
            g.id = giftGames.catalogue.size() + 1;
            g.name = name;
            g.price = price;
            g.sendType = sendType;
            g.fans = fans;
            g.giftType = giftType;
            giftGames.catalogue.put(g.id, g);
            return g.id;
        }
    }

    /** Puts count of the gift in the member's backpack. */
    public void addToBag(int userId, int giftId, int count) {
        synchronized (state) {
            giftGames.bagOf(userId).merge(giftId, count, Integer::sum);
        }
    }

    public int bagCount(int userId, int giftId) {
        synchronized (state) {
            return giftGames.bagOf(userId).getOrDefault(giftId, 0);
        }
    }

    /** Sets a room game (5 wheel, 6 smash egg): a draw's price and the gifts it can give, one slot each. */
    public void setGame(int gameType, int price, int... giftIds) {
        synchronized (state) {
            GiftGameHandlers.Game game = new GiftGameHandlers.Game();
            game.price = price;
            for (int id : giftIds) game.prizes.add(id);
            giftGames.games.put(gameType, game);
        }
    }

    /** Adds a crazy-car car; returns its id. */
    public int addCar(int multiple, boolean lucky) {
        synchronized (state) {
            GiftGameHandlers.Car car = new GiftGameHandlers.Car();
            car.id = giftGames.cars.size() + 1;
            car.multiple = multiple;
            car.lucky = lucky;
            giftGames.cars.add(car);
            return car.id;
        }
    }

    /** Opens the fans club of the host's room under this name; returns its fcUuid. */
    public String openFansClub(int hostId, String name) {
        return state.openClub(state.user(hostId).roomNo, name);
    }

    /** The name of the fans club of the room, or null while none is open. */
    public String fansClubName(int roomNo) {
        synchronized (state) {
            String fcUuid = state.clubOf(roomNo);
            return fcUuid == null ? null : state.clubNames.get(fcUuid);
        }
    }

    /** The intimacy of the member's brand in the club of roomNo, or -1 without one. */
    public int fansIntimacy(int userId, int roomNo) {
        synchronized (state) {
            StubState.Brand b = state.brandIn(userId, state.clubOf(roomNo) == null ? "" : state.clubOf(roomNo));
            return b == null ? -1 : b.intimacy;
        }
    }

    /** Offers a way to join a fans club: days, price in diamonds and the gift that comes with it. */
    public void addBrandDef(int days, int price, int giftId) {
        synchronized (state) {
            GiftGameHandlers.BrandDef d = new GiftGameHandlers.BrandDef();
            d.dUuid = java.util.UUID.randomUUID().toString();
            d.days = days;
            d.price = price;
            d.giftId = giftId;
            giftGames.brandDefs.add(d);
        }
    }

    /** The fcUuid of the club the member holds a brand of in roomNo, or null. */
    public String fansClubOf(int userId, int roomNo) {
        StubState.Brand b = state.brandIn(userId, state.clubOf(roomNo) == null ? "" : state.clubOf(roomNo));
        return b == null ? null : b.fcUuid;
    }

    /** Adds a fans brand bag (a member of limitLevel or more buys it up to maxBuys times); returns its uuid. */
    public String addBrandBag(int limitLevel, int price, int giftId, int maxBuys) {
        synchronized (state) {
            GiftGameHandlers.BagDef d = new GiftGameHandlers.BagDef();
            d.bagDefUuid = java.util.UUID.randomUUID().toString();
            d.limitLevel = limitLevel;
            d.price = price;
            d.giftId = giftId;
            d.maxBuys = maxBuys;
            giftGames.bagDefs.add(d);
            return d.bagDefUuid;
        }
    }

    /** How long a treasure box round lasts, in ms (0: the default ten minutes). */
    public void setBoxRound(long millis) {
        synchronized (state) {
            giftGames.boxRoundMillis = millis > 0 ? millis : GiftGameHandlers.BOX_ROUND_MILLIS;
        }
    }

    /** Seeds the random source of the game draws. */
    public void seedGames(long seed) {
        synchronized (state) {
            giftGames.random = new java.util.Random(seed);
        }
    }

    // ---- plumbing ----

    void log(String line) {
        if (verbose) System.out.println("stub server: " + line);
    }

    void route(String path, boolean open, Handler handler) {
        routes.put(normalise(path), new Route(open, handler));
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String normalise(String path) {
        String p = path == null ? "" : path.replaceAll("/+", "/");
        if (p.startsWith("/")) p = p.substring(1);
        if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    /** The objects stored by PUT (the upload account names this server as its bucket): content type and bytes, by key. */
    private final Map<String, Map.Entry<String, byte[]>> objects = new java.util.concurrent.ConcurrentHashMap<>();

    private void serve(HttpExchange ex) throws IOException {
        String key = normalise(ex.getRequestURI().getPath());
        if (ex.getRequestMethod().equals("PUT")) {
            objects.put(key, new java.util.AbstractMap.SimpleEntry<>(ex.getRequestHeaders().getFirst("Content-Type"), readBytes(ex.getRequestBody())));
            log("stored " + key);
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        Map.Entry<String, byte[]> object = objects.get(key);
        if (object != null) {
            send(ex, object.getKey(), object.getValue());
            return;
        }
        String page = pages.get(key);
        if (page != null) {
            Map<String, String> query = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), query);
            recorded.add(new Recorded(ex.getRequestMethod(), key, new LinkedHashMap<>(), query));
            send(ex, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] icon = giftIcon(key);
        if (icon != null) {
            send(ex, "image/png", icon);
            return;
        }
        Map<String, Object> reply;
        try {
            reply = answer(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope(CODE_SERVER_ERROR, "server error: " + e, null);
        }
        send(ex, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Answers 200 with this body of this type. */
    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(HttpExchange ex) throws IOException {
        String path = normalise(ex.getRequestURI().getPath());
        Map<String, String> headers = new LinkedHashMap<>();
        for (String h : new String[] {"token", "id"}) {
            String v = ex.getRequestHeaders().getFirst(h);
            if (v != null) headers.put(h, v);
        }
        Map<String, String> params = new LinkedHashMap<>();
        String bodyError = null;
        try {
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseBody(readAll(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type"), params);
        } catch (RuntimeException e) {
            bodyError = "malformed request: " + e.getMessage();
        }
        Recorded rec = new Recorded(ex.getRequestMethod(), path, headers, params);
        log(rec.toString());
        // Recorded once handled, so that a request seen here has had its effect on the state.
        try {
            return handle(path, headers, params, bodyError);
        } finally {
            tellBroadcasters();
            recorded.add(rec);
        }
    }

    private Map<String, Object> handle(String path, Map<String, String> headers, Map<String, String> params, String bodyError) {
        Route route = routes.get(path);
        if (route == null) {
            log("no such endpoint: " + path);
            return envelope(CODE_NO_ENDPOINT, "no such endpoint", null);
        }
        if (bodyError != null) return envelope(CODE_BAD_PARAM, bodyError, null);

        // token: header, else param. uid: param id, else header id, else the token's owner.
        String token = headers.containsKey("token") && !headers.get("token").isEmpty()
                ? headers.get("token") : params.getOrDefault("token", "");
        String claimed = params.containsKey("id") ? params.get("id") : headers.getOrDefault("id", "");
        Integer owner = state.ownerOf(token.trim(), now());
        boolean idMatches = owner != null && (claimed.trim().isEmpty() || claimed.trim().equals(owner.toString()));
        if (!route.open && !idMatches) return envelope(CODE_TOKEN_INVALID, "token invalid", null);

        try {
            Object data = route.handler.handle(new Call(path, params, idMatches ? owner : null));
            if (data instanceof Bare) return ((Bare) data).body;
            if (data instanceof Reply) return envelope(0, ((Reply) data).message, ((Reply) data).data);
            return envelope(0, "success", data);
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), e.data);
        }
    }

    static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("serverTime", now());
        m.put("data", data);
        return m;
    }

    private static void parseBody(String body, String contentType, Map<String, String> into) {
        String b = body.trim();
        if (b.isEmpty()) return;
        boolean json = b.startsWith("{") || (contentType != null && contentType.contains("json"));
        if (!json) {
            parseForm(b, into);
            return;
        }
        JsonObject o = JsonParser.parseString(b).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonNull()) continue;
            into.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
