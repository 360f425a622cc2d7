// Stand-in for the app's backend (for tests and local runs): the in-memory state behind the stub
// server. Nothing is seeded; every entry comes from a request or from a test helper.
package com.velmenia.live.stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Users, sessions, SMS codes, push tokens and fans brands. All methods lock this object. */
public final class StubState {

    /** One member account. Fields hold what the requests sent, the password exactly as received. */
    public static final class User {
        public int id;
        public String phone;
        public String areaCode = "";
        public String country = "";
        public String password = "";
        public String nickName = "";
        public int gender;
        public String birthday;
        public String profilePicture;
        public String memberDescribe;
        public String currentResidence;
        public String deviceNo;
        public int roomNo;
        public int memberLevel;
        public int vipLevel;
        public long createTime;
        public String rongCloudToken;
        /** 1 for a super admin (may reset room covers). */
        public int superMember;
        /** 1 for a signed broadcaster (Settings shows its live data). */
        public int signFlag;
        /** When the member's VIP ends (ms); 0 if it never had one. */
        public long vipExpireTime;

        User copy() {
            User u = new User();
            u.id = id; u.phone = phone; u.areaCode = areaCode; u.country = country;
            u.password = password; u.nickName = nickName; u.gender = gender; u.birthday = birthday;
            u.profilePicture = profilePicture; u.memberDescribe = memberDescribe;
            u.currentResidence = currentResidence; u.deviceNo = deviceNo; u.roomNo = roomNo;
            u.memberLevel = memberLevel; u.vipLevel = vipLevel; u.createTime = createTime;
            u.rongCloudToken = rongCloudToken; u.superMember = superMember;
            u.signFlag = signFlag; u.vipExpireTime = vipExpireTime;
            return u;
        }
    }

    /** A token issued at login or register; the refresh token travels with it. */
    public static final class Session {
        public final int userId;
        public final String token;
        public final String refreshToken;
        public final long expire;

        Session(int userId, String token, String refreshToken, long expire) {
            this.userId = userId;
            this.token = token;
            this.refreshToken = refreshToken;
            this.expire = expire;
        }
    }

    /** A member's brand in one host's fans club. */
    public static final class Brand {
        public String fbUuid;
        public String fcUuid;
        public String fbName;
        public int fbLevel;
        public int intimacy;
        public int todayIntimacy;
        public int roomNo;
        public long addTime;
        /** Lost (fbStatus 2) until the member retrieves it. */
        public boolean lost;
    }

    static final long SESSION_MILLIS = 30L * 24 * 3600 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> userByPhone = new HashMap<>();
    private final Map<String, Integer> userByThirdParty = new HashMap<>();
    private final Map<String, String> thirdPartyNames = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** phoneKey + "|" + codeSource → code. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodeByPhone = new HashMap<>();
    private final Map<String, String> areaCodeByPhone = new HashMap<>();
    private final Map<Integer, String> pushTokens = new HashMap<>();
    private final Map<Integer, Map<String, Brand>> brands = new HashMap<>();
    private final Map<Integer, String> clubByRoomNo = new HashMap<>();
    private int nextUserId = 10001;

    /** Phones are compared by their digits only, so "+1 555-0100" and "15550100" match. */
    static String phoneKey(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    String randomToken() {
        return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(random.nextLong());
    }

    // ---- users ----

    public synchronized User createUser(String phone, String areaCode, String country, String password,
                                        String nickName, long now) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone.trim();
        u.areaCode = areaCode == null ? "" : areaCode;
        u.country = country == null ? "" : country;
        u.password = password == null ? "" : password;
        u.nickName = nickName == null || nickName.isEmpty() ? "User" + u.id : nickName;
        u.roomNo = 100000 + u.id;
        u.createTime = now;
        u.rongCloudToken = u.id + "@" + randomToken(); // the IM reads the member id before '@'
        users.put(u.id, u);
        if (!phoneKey(phone).isEmpty()) userByPhone.put(phoneKey(phone), u.id);
        return u;
    }

    /** The member behind a Facebook/Google account ("type:token"), made on its first sign-in. */
    public synchronized User thirdPartyUser(String key, String nickName, String country, String picture, long now) {
        Integer id = userByThirdParty.get(key);
        if (id != null) return users.get(id);
        User u = createUser("", "", country, "", nickName, now);
        u.profilePicture = picture;
        userByThirdParty.put(key, u.id);
        thirdPartyNames.put(key, u.nickName);
        return u;
    }

    /** The member's Facebook/Google accounts: thirdPartyType and the name each sign-in gave. */
    public synchronized List<Map<String, Object>> thirdParties(int userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : userByThirdParty.entrySet()) {
            if (e.getValue() != userId) continue;
            String type = e.getKey().substring(0, e.getKey().indexOf(':'));
            out.add(AccountHandlers.obj("thirdPartyType", Integer.parseInt(type), "thirdNickName",
                    thirdPartyNames.get(e.getKey())));
        }
        return out;
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    /** Gives a member who has no phone this one: it signs in with it from now on. */
    public synchronized void bindPhone(User u, String phone) {
        u.phone = phone.trim();
        userByPhone.put(phoneKey(phone), u.id);
    }

    /** The member with this id or this room number (as member/indexSearch finds them), or null. */
    public synchronized User userByIdOrRoomNo(int key) {
        if (users.containsKey(key)) return users.get(key);
        for (User u : users.values()) if (u.roomNo == key) return u;
        return null;
    }

    /** Every member, in the order they joined. */
    public synchronized java.util.List<User> users() {
        return new java.util.ArrayList<>(users.values());
    }

    public synchronized User userByPhone(String phone) {
        Integer id = userByPhone.get(phoneKey(phone));
        return id == null ? null : users.get(id);
    }

    // ---- sessions ----

    public synchronized Session newSession(int userId, long now) {
        Session s = new Session(userId, randomToken(), randomToken(), now + SESSION_MILLIS);
        sessions.put(s.token, s);
        return s;
    }

    /** The owner of a live token, or null. */
    public synchronized Integer ownerOf(String token, long now) {
        if (token == null || token.isEmpty()) return null;
        Session s = sessions.get(token);
        return s == null || s.expire < now ? null : s.userId;
    }

    public synchronized void dropSessions(int userId) {
        sessions.values().removeIf(s -> s.userId == userId);
    }

    // ---- SMS codes ----

    /** Makes a new 4-digit code for this phone and source, replacing the previous one. */
    public synchronized String issueCode(String phone, String areaCode, String codeSource) {
        String code = String.format("%04d", random.nextInt(10000));
        String key = phoneKey(phone);
        codes.put(key + "|" + codeSource, code);
        lastCodeByPhone.put(key, code);
        if (areaCode != null && !areaCode.isEmpty()) areaCodeByPhone.put(key, areaCode);
        return code;
    }

    /** True when code is the current one for phone under one of the sources (any source if none given). */
    public synchronized boolean codeMatches(String phone, String code, String... sources) {
        if (code == null || code.isEmpty()) return false;
        String key = phoneKey(phone);
        if (sources.length == 0) {
            for (Map.Entry<String, String> e : codes.entrySet()) {
                if (e.getKey().startsWith(key + "|") && e.getValue().equals(code)) return true;
            }
            return false;
        }
        for (String s : sources) {
            if (code.equals(codes.get(key + "|" + s))) return true;
        }
        return false;
    }

    /** Drops a used code so it cannot be spent twice. */
    public synchronized void consumeCode(String phone, String code) {
        String key = phoneKey(phone);
        codes.entrySet().removeIf(e -> e.getKey().startsWith(key + "|") && e.getValue().equals(code));
    }

    public synchronized String lastCode(String phone) {
        return lastCodeByPhone.get(phoneKey(phone));
    }

    /** Phones whose code member/checkCode found right, until a pay password reset spends the check. */
    private final Set<String> checkedPhones = new LinkedHashSet<>();

    public synchronized void markChecked(String phone) {
        checkedPhones.add(phoneKey(phone));
    }

    /** True, once, when the phone's code was checked. */
    public synchronized boolean spendCheck(String phone) {
        return phone != null && checkedPhones.remove(phoneKey(phone));
    }

    public synchronized String areaCodeSentFor(String phone) {
        return areaCodeByPhone.get(phoneKey(phone));
    }

    // ---- push tokens ----

    public synchronized void setPushToken(int userId, String token) {
        pushTokens.put(userId, token);
    }

    public synchronized String pushToken(int userId) {
        return pushTokens.get(userId);
    }

    // ---- fans brands ----

    public synchronized Brand addBrand(int userId, int roomNo, String fbName, int fbLevel, int intimacy) {
        Brand b = new Brand();
        b.fbUuid = UUID.randomUUID().toString();
        b.fcUuid = clubByRoomNo.computeIfAbsent(roomNo, r -> UUID.randomUUID().toString());
        b.fbName = fbName == null ? "" : fbName;
        b.fbLevel = fbLevel;
        b.intimacy = intimacy;
        b.roomNo = roomNo;
        b.addTime = System.currentTimeMillis();
        brands.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(b.fbUuid, b);
        return b;
    }

    /** The member's brand with this uuid; with an empty uuid, the member's latest brand. */
    public synchronized Brand brand(int userId, String fbUuid) {
        Map<String, Brand> mine = brands.get(userId);
        if (mine == null || mine.isEmpty()) return null;
        if (fbUuid == null || fbUuid.isEmpty()) {
            Brand last = null;
            for (Brand b : mine.values()) last = b;
            return last;
        }
        return mine.get(fbUuid);
    }

    /** The fans club of a host's room (its fcUuid), or null while the host has opened none. */
    public synchronized String clubOf(int roomNo) {
        return clubByRoomNo.get(roomNo);
    }

    /** The members who hold a brand of this club. */
    public synchronized List<Integer> clubMembers(String fcUuid) {
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Brand>> e : brands.entrySet()) {
            for (Brand b : e.getValue().values()) if (b.fcUuid.equals(fcUuid)) out.add(e.getKey());
        }
        return out;
    }

    /** Every brand the member holds, oldest first. */
    public synchronized List<Brand> brandsOf(int userId) {
        return new ArrayList<>(brands.getOrDefault(userId, new HashMap<>()).values());
    }

    /** The member's brand in this club, or null. */
    public synchronized Brand brandIn(int userId, String fcUuid) {
        for (Brand b : brands.getOrDefault(userId, new HashMap<>()).values()) if (b.fcUuid.equals(fcUuid)) return b;
        return null;
    }

    /** Opens the fans club of the room under this name (renames it if open); returns its fcUuid. */
    public synchronized String openClub(int roomNo, String name) {
        String fcUuid = clubByRoomNo.computeIfAbsent(roomNo, r -> UUID.randomUUID().toString());
        clubNames.put(fcUuid, name);
        return fcUuid;
    }

    /** fcUuid → the club's name. */
    public final Map<String, String> clubNames = new HashMap<>();

    // ---- live lists: rooms, banners, labels, follows, balances, check-ins, gift log ----
    // Rooms exist because a host created one (room/create) or a test put one here; every list the
    // home tabs show is computed from these, the request's filter and its page.

    /** One live room. type: 0 video, 1 audio (party), 3 video with guests. status: 1 live, 0 ended. */
    public static final class Room {
        public int roomNo;
        public int roomId;
        public int hostId;
        public String title = "";
        public int type;
        public int label;
        public String language = "";
        public String country = "";
        public int status = 1;
        public String imageUrl = "";
        public long startTime;
    }

    /** An advertisement; location 1 is the popular tab (adv1 of startInitSys), 2 the party tab. */
    public static final class Banner {
        public int id;
        public int location;
        public String name = "";
        public String url = "";
        public String linkUrl = "";
        public long endTime;
    }

    /** A room label; language empty means every language. */
    public static final class Label {
        public int id;
        public String name = "";
        public String language = "";
    }

    /** One gift given: the rankings sum these. */
    public static final class GiftRecord {
        public int from;
        public int to;
        public int roomNo;
        public long value;
        public long time;
    }

    /** Coins a member holds. */
    public static final class Balance {
        public long diamonds;
        public long gold;
    }

    public final List<Room> rooms = new ArrayList<>();
    public final List<Banner> banners = new ArrayList<>();
    public final List<Label> labels = new ArrayList<>();
    public final List<GiftRecord> gifts = new ArrayList<>();
    /** "follower:followee" pairs. */
    public final Set<String> follows = new LinkedHashSet<>();
    public final Map<Integer, Balance> balances = new HashMap<>();
    /** Each member's sign-in days (epoch days), oldest first. */
    public final Map<Integer, List<Long>> checkIns = new HashMap<>();
    /** A day's sign-in reward: gold coins, a VIP badge (vipLevel for vipDays days; 0 none), a live room the success dialog opens (roomNo; 0 none). */
    public static final class SignReward {
        public int gold, vipLevel, vipDays, roomNo;
    }
    /** The week's sign-in rewards, day 1 first: 10·day coins each unless a test sets others. */
    public final List<SignReward> signRewards = new ArrayList<>();
    {
        for (int day = 1; day <= 7; day++) {
            SignReward r = new SignReward();
            r.gold = 10 * day;
            signRewards.add(r);
        }
    }
    /** Mission rewards taken, as "member:missionRecordId:epochDay" (day 0 for newcomer missions). */
    public final Set<String> missionClaims = new LinkedHashSet<>();
    /** "follower:followee" pairs whose follower is told when the followee goes live. */
    public final Set<String> liveReminds = java.util.Collections.synchronizedSet(new LinkedHashSet<>());
    /** Cost in diamonds of an action (common/actionFee): 1 guest seat, 2 an audio room. */
    public final Map<Integer, Integer> actionFees = new HashMap<>();
    /** Each country's continent, by the country name rooms carry; 0 for a country not set. */
    public final Map<String, Integer> continents = java.util.Collections.synchronizedMap(new HashMap<>());
    private int nextRoomId = 1;
    private int nextBannerId = 1;

    /** Opens a live room of this host (its own roomNo); the host's earlier rooms stay on record, ended. */
    public synchronized Room createRoom(int hostId, String title, int type, int label, long now) {
        User host = users.get(hostId);
        for (Room r : rooms) {
            if (r.hostId == hostId && r.status == 1) {
                r.status = 0;
                live(r).endTime = now;
            }
        }
        Room r = new Room();
        r.roomId = nextRoomId++;
        r.roomNo = host == null ? 100000 + hostId : host.roomNo;
        r.hostId = hostId;
        r.title = title == null ? "" : title;
        r.type = type;
        r.label = label;
        r.country = host == null ? "" : host.country;
        r.startTime = now;
        rooms.add(r);
        return r;
    }

    public synchronized Room roomOf(int hostId) {
        for (Room r : rooms) if (r.hostId == hostId && r.status == 1) return r;
        return null;
    }

    public synchronized Banner addBanner(int location, String name, String linkUrl, long endTime) {
        Banner b = new Banner();
        b.id = nextBannerId++;
        b.location = location;
        b.name = name;
        b.linkUrl = linkUrl;
        b.url = "banner/" + b.id + ".png";
        b.endTime = endTime;
        banners.add(b);
        return b;
    }

    public synchronized boolean follows(int follower, int followee) {
        return follows.contains(follower + ":" + followee);
    }

    public synchronized Balance balance(int userId) {
        return balances.computeIfAbsent(userId, k -> new Balance());
    }

    // ---- rooms at work: viewers, admins, mutes, kicks, heartbeats, end figures ----

    /** What goes on in one live room (keyed by its roomId): who is in it and what the host did. */
    public static final class RoomLive {
        public final Set<Integer> viewers = new LinkedHashSet<>();
        /** Every member who joined while it was live: the end screen's viewer count. */
        public final Set<Integer> joined = new LinkedHashSet<>();
        public final Set<Integer> admins = new LinkedHashSet<>();
        public final Set<Integer> muted = new LinkedHashSet<>();
        public final Set<Integer> kicked = new LinkedHashSet<>();
        /** Last heartbeat of each member (the host's included), ms. */
        public final Map<Integer, Long> heartbeats = new HashMap<>();
        public boolean hostAway;
        public int followersAtStart;
        public long endTime;
        /** 0 ended by the host, 1 banned. */
        public int stopReason;
        /** A private room: only its host and those it let in may join. */
        public boolean covert;
        /** Who paid to apply to the private room, with the diamonds paid, in applying order. */
        public final Map<Integer, Integer> applications = new LinkedHashMap<>();
        public final Set<Integer> admitted = new LinkedHashSet<>();
    }

    private final Map<Integer, RoomLive> roomLive = new HashMap<>();
    /** Hosts banned from going live (room/disable for some minutes, or -1 for good), until when (ms). */
    public final Map<Integer, Long> bannedUntil = new HashMap<>();

    public synchronized RoomLive live(Room r) {
        return roomLive.computeIfAbsent(r.roomId, k -> new RoomLive());
    }

    /** The latest room with this roomNo, live or ended; null if none. */
    public synchronized Room roomByNo(int roomNo) {
        Room found = null;
        for (Room r : rooms) if (r.roomNo == roomNo && (found == null || r.roomId > found.roomId)) found = r;
        return found;
    }

    public synchronized int followerCount(int userId) {
        int n = 0;
        for (String pair : follows) if (pair.endsWith(":" + userId)) n++;
        return n;
    }

    /** Rule of this stand-in: the finance (wealth) level goes up by one for each FINANCE_STEP diamonds given in gifts. */
    static final long FINANCE_STEP = 1000;

    public synchronized int financeLevel(int userId) {
        long given = 0;
        for (GiftRecord g : gifts) if (g.from == userId) given += g.value;
        return (int) (given / FINANCE_STEP);
    }

    /** Members the member follows who follow it back. */
    public synchronized int friendCount(int userId) {
        int n = 0;
        for (String pair : follows) if (pair.startsWith(userId + ":") && follows(Integer.parseInt(pair.substring(pair.indexOf(':') + 1)), userId)) n++;
        return n;
    }

    /** A lucky red bag in a room: gold shared out among the first members who grab it. */
    public static final class RedBag {
        public int id;
        public int roomNo;
        public long gold;
        public int shares;
        public long startTime;
        public long expireTime;
        public final Set<Integer> grabbedBy = new LinkedHashSet<>();
    }

    public final List<RedBag> redBags = new ArrayList<>();

    // ---- profiles: photos and labels ----

    /** A profile photo; the member's first photo is the profile picture. */
    public static final class HeadImage {
        public long imageId;
        public String url;
    }

    /** Each member's profile photos, in the member's order. */
    public final Map<Integer, List<HeadImage>> headImages = new HashMap<>();
    /** Each member's chosen label ids. */
    public final Map<Integer, List<Integer>> memberLabels = new HashMap<>();
    /** Each member's private photos, oldest first; a photo's id is its place from 1. */
    public final Map<Integer, List<String>> privatePhotos = new HashMap<>();
    /** "viewer:member" pairs: the viewer has opened (unlocked) the member's private photos. */
    public final Set<String> unlockedPrivatePhotos = new LinkedHashSet<>();
    /** Each member's free looks left at other members' social handles. */
    public final Map<Integer, Integer> freeSocialLooks = new HashMap<>();
    /** Each member's free looks left at other members' private photos. */
    public final Map<Integer, Integer> freePhotoLooks = new HashMap<>();

    /** Uses one of a VIP member's free looks of one kind (freeSocialLooks or freePhotoLooks); false when none is left or the VIP has run out. */
    public synchronized boolean useFreeLook(Map<Integer, Integer> looks, int userId) {
        User u = user(userId);
        if (u.vipLevel <= 0 || u.vipExpireTime <= StubServer.now()) return false;
        int left = looks.getOrDefault(userId, 0);
        if (left > 0) looks.put(userId, left - 1);
        return left > 0;
    }

    // ---- audio rooms: seats, hosts and intro (admins, listeners and heartbeats are in RoomLive) ----

    public static final class VoiceRoom {
        public static final int SEATS = 8;
        /** The member on each seat, 0 when free. */
        public final int[] seats = new int[SEATS];
        public final boolean[] locked = new boolean[SEATS];
        public final Set<Integer> hosts = new LinkedHashSet<>();
        public String intro = "";
    }

    private final Map<Integer, VoiceRoom> voiceRooms = new HashMap<>();

    public synchronized VoiceRoom voice(Room r) {
        return voiceRooms.computeIfAbsent(r.roomId, k -> new VoiceRoom());
    }
}
