// Stand-in for the app's backend (for tests and local runs): the in-memory state behind the stub
// server. Nothing is seeded; every entry comes from a request or from a test helper.
package com.velmenia.live.stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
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

        User copy() {
            User u = new User();
            u.id = id; u.phone = phone; u.areaCode = areaCode; u.country = country;
            u.password = password; u.nickName = nickName; u.gender = gender; u.birthday = birthday;
            u.profilePicture = profilePicture; u.memberDescribe = memberDescribe;
            u.currentResidence = currentResidence; u.deviceNo = deviceNo; u.roomNo = roomNo;
            u.memberLevel = memberLevel; u.vipLevel = vipLevel; u.createTime = createTime;
            u.rongCloudToken = rongCloudToken;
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
    }

    static final long SESSION_MILLIS = 30L * 24 * 3600 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> userByPhone = new HashMap<>();
    private final Map<String, Integer> userByThirdParty = new HashMap<>();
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
        u.rongCloudToken = randomToken();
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
        return u;
    }

    public synchronized User user(int id) {
        return users.get(id);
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
}
