// Stand-in for the app's backend (for tests and local runs): start-up, sign-up, sign-in and own
// profile endpoints, answered from StubState.
package com.velmenia.live.stubserver;

import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;
import com.velmenia.live.stubserver.StubState.Brand;
import com.velmenia.live.stubserver.StubState.Session;
import com.velmenia.live.stubserver.StubState.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Registers the account endpoints. Field names follow the app's beans (LoginBean, UserBean, …). */
final class AccountHandlers {

    static final int CODE_WRONG_PASSWORD = 4001;
    static final int CODE_WRONG_SMS_CODE = 4020;
    static final int CODE_PHONE_TAKEN = 4030;
    static final int CODE_NO_MEMBER = 4040;

    /** codeSource values: 1 register (also used before a password reset), 2 code login, 3 reset. */
    private static final String SRC_REGISTER = "1";
    private static final String SRC_LOGIN = "2";
    private static final String SRC_RESET = "3";

    private final StubServer server;
    private final StubState state;

    private AccountHandlers(StubServer server, StubState state) {
        this.server = server;
        this.state = state;
    }

    static void register(StubServer server, StubState state) {
        AccountHandlers h = new AccountHandlers(server, state);
        // Public: no token needed.
        server.route("version/startInitSys", true, h::startInitSys);
        server.route("member/checkPhone", true, h::checkPhone);
        server.route("member/register/send/v3", true, h::sendCode);
        server.route("login/send/v3", true, h::sendCode);
        server.route("member/checkCode", true, h::checkCode);
        server.route("member/register/v2", true, h::registerV2);
        server.route("login", true, h::login);
        server.route("login/account", true, h::accountLogin);
        server.route("member/resetPassword", true, h::resetPassword);
        server.route("member/register/thirdParty", true, h::thirdPartyLogin);
        // Signed-in caller only.
        server.route("version/startInitUser", false, h::startInitUser);
        server.route("member/personalDetail", false, c -> h.userBean(h.caller(c)));
        server.route("member/memberDetail", false, h::memberDetail);
        server.route("member/update", false, h::updateMember);
        server.route("api-push/push/updatePushToken", false, h::updatePushToken);
        server.route("member/getRongCloudToken", false, c -> sdkToken());
        server.route("member/getRtmToken", false, c -> sdkToken());
    }

    // ---- start-up ----

    private Object startInitSys(Call c) {
        List<Object> plays = server.pk.plays();
        Map<String, Object> play = obj("leftMajorActivities", plays, "rightMajorActivities", list(),
                "playCollection", plays);
        // No signed fields: sysAccountConfig stays null. maxVersion echoes the client's version.
        return obj("adv1", LiveListHandlers.banners(state, 1), "adv3", list(), "maxVersion", c.intParam("version", 0),
                "versionInfoDto", null, "sysAccountConfig", null, "roomLivePlayConfigureRepDto", play,
                "memberLiveTopicGuideList", list());
    }

    private Object startInitUser(Call c) {
        return obj("baseInfo", userBean(caller(c)), "checkIfRewarded", 0, "lastMessage", server.chat.lastMessage(c.userId),
                "signInfo", LiveListHandlers.signInfo(state, c.userId), "unReadDynamicMessageCount", 0);
    }

    // ---- phone and SMS codes ----

    private Object checkPhone(Call c) {
        return obj("isExist", state.userByPhone(c.require("phone")) == null ? 0 : 1);
    }

    private Object sendCode(Call c) {
        String phone = c.require("phone");
        String source = String.valueOf(c.intParam("codeSource", -1));
        if ("-1".equals(source)) throw new ApiError(StubServer.CODE_BAD_PARAM, "missing parameter: codeSource");
        String code = state.issueCode(phone, c.param("areaCode"), source);
        server.log("SMS code " + code + " for phone " + phone + " (codeSource " + source + ")");
        return null;
    }

    private Object checkCode(Call c) {
        // "country" carries the area code here; any codeSource of this phone is accepted.
        if (!state.codeMatches(c.require("phone"), c.param("code"))) throw wrongCode();
        state.markChecked(c.param("phone"));
        return null;
    }

    // ---- sign-up, sign-in, reset ----

    private Object registerV2(Call c) {
        String phone = c.require("phone");
        String code = c.require("code");
        String password = c.require("password");
        User u;
        synchronized (state) {
            if (state.userByPhone(phone) != null) throw new ApiError(CODE_PHONE_TAKEN, "phone already registered");
            if (!state.codeMatches(phone, code, SRC_REGISTER)) throw wrongCode();
            state.consumeCode(phone, code);
            u = state.createUser(phone, state.areaCodeSentFor(phone), c.param("country"), password, null,
                    StubServer.now());
            u.deviceNo = c.param("deviceNo");
        }
        return loginBean(u);
    }

    private Object login(Call c) {
        String phone = c.require("phone");
        int type = c.intParam("loginType", 0);
        User u = state.userByPhone(phone);
        if (type == 1) {
            if (u == null || !u.password.equals(c.param("password"))) {
                throw new ApiError(CODE_WRONG_PASSWORD, "wrong phone or password");
            }
        } else if (type == 2) {
            String code = c.require("code");
            if (!state.codeMatches(phone, code, SRC_LOGIN)) throw wrongCode();
            if (u == null) throw new ApiError(CODE_NO_MEMBER, "phone not registered");
            state.consumeCode(phone, code);
        } else {
            throw new ApiError(StubServer.CODE_BAD_PARAM, "loginType must be 1 or 2");
        }
        synchronized (state) {
            if (!c.param("deviceNo").isEmpty()) u.deviceNo = c.param("deviceNo");
        }
        return loginBean(u);
    }

    private Object accountLogin(Call c) {
        String account = c.require("account");
        User u = account.matches("\\d{1,9}") ? state.user(Integer.parseInt(account)) : null;
        if (u == null) u = state.userByPhone(account);
        if (u == null || !u.password.equals(c.param("password"))) {
            throw new ApiError(CODE_WRONG_PASSWORD, "wrong account or password");
        }
        return loginBean(u);
    }

    private Object thirdPartyLogin(Call c) {
        String key = c.require("thirdPartyType") + ":" + c.require("thirdPartyToken");
        return loginBean(state.thirdPartyUser(key, c.param("nickName"), c.param("country"),
                c.param("profilePicture"), StubServer.now()));
    }

    private Object resetPassword(Call c) {
        String phone = c.require("phone");
        String code = c.require("code");
        String password = c.require("password");
        User u = state.userByPhone(phone);
        // A signed-in member without a phone binds this one (the bind-phone page, type 1, comes here).
        User caller = u == null && c.userId != null ? state.user(c.userId) : null;
        boolean bind = caller != null && (caller.phone == null || caller.phone.isEmpty());
        if (u == null && !bind) throw new ApiError(CODE_NO_MEMBER, "phone not registered");
        if (!state.codeMatches(phone, code, SRC_RESET, SRC_REGISTER)) throw wrongCode();
        state.consumeCode(phone, code);
        if (bind) {
            state.bindPhone(caller, phone);
            u = caller;
        }
        synchronized (state) {
            u.password = password;
        }
        return null;
    }

    // ---- own profile ----

    private Object memberDetail(Call c) {
        int memberId = c.intParam("memberId", 0);
        if (memberId <= 0) memberId = c.userId;
        User u = state.user(memberId);
        if (u == null) throw new ApiError(CODE_NO_MEMBER, "member not found");
        Map<String, Object> m = ProfileShopHandlers.profile(state, c.userId, u, memberDetailBean(u, memberId == c.userId));
        StubState.Room r = state.roomByNo(c.intParam("roomNo", 0));
        int socialSet, socialUnlocked;
        synchronized (server.me) {
            socialSet = server.me.me(memberId).socialSet ? 1 : 0;
            socialUnlocked = server.me.me(c.userId).unlockedAccounts.contains(memberId) ? 1 : 0;
        }
        synchronized (state) {
            // The room card: the member's role and mute in the room the request names.
            if (r != null) m.putAll(obj("identity", RoomHandlers.identity(state, r, memberId),
                    "isShutUp", state.live(r).muted.contains(memberId) ? 1 : 0));
            m.putAll(obj("blackU2t", server.social.isBlocked(c.userId, memberId) ? 1 : 0,
                    "blackT2u", server.social.isBlocked(memberId, c.userId) ? 1 : 0,
                    "unlockPrivateImage", state.unlockedPrivatePhotos.contains(c.userId + ":" + memberId) ? 1 : 0,
                    "socialAccountFlag", socialSet, "unlockSocialAccount", socialUnlocked,
                    "freeSocialAccount", state.freeSocialLooks.getOrDefault(c.userId, 0),
                    "freePrivateImageNumber", state.freePhotoLooks.getOrDefault(c.userId, 0)));
        }
        return m;
    }

    private Object updateMember(Call c) {
        User u = caller(c);
        int gender = c.intParam("gender", -1);
        synchronized (state) {
            if (!c.param("nickName").isEmpty()) u.nickName = c.param("nickName");
            if (!c.param("profilePicture").isEmpty()) u.profilePicture = c.param("profilePicture");
            if (gender >= 0) u.gender = gender;
            if (!c.param("memberDescribe").isEmpty()) u.memberDescribe = c.param("memberDescribe");
            if (!c.param("birthday").isEmpty()) u.birthday = c.param("birthday");
            if (!c.param("currentResidence").isEmpty()) u.currentResidence = c.param("currentResidence");
            if (!c.param("country").isEmpty()) u.country = c.param("country");
        }
        return null;
    }

    private Object updatePushToken(Call c) {
        state.setPushToken(c.userId, c.require("fireBaseToken"));
        return null;
    }

    // ---- beans ----

    private User caller(Call c) {
        User u = state.user(c.userId);
        if (u == null) throw new ApiError(StubServer.CODE_TOKEN_INVALID, "token invalid");
        return u;
    }

    private Map<String, Object> loginBean(User u) {
        Session s = state.newSession(u.id, StubServer.now());
        synchronized (state) {
            Map<String, Object> country = obj("abbreviation", null, "areaCode", u.areaCode, "continent", 0,
                    "countryImg", null, "countryImgRectangular", null, "deviation", 0, "enName", null,
                    "id", 0, "language", u.country, "localCurrency", null, "region", 0, "remark", null,
                    "sort", 0, "timeZone", 0, "timeZoneMinute", 0, "zhName", null);
            return obj("adminAccountIm", "", "country", country, "deviceLevel", 0, "expire", s.expire,
                    "gender", u.gender, "id", u.id, "memberLevel", u.memberLevel, "missionGiftFlag", 0,
                    "newComerMissionFlag", WalletTaskHandlers.newComerFlag(state, u.id), "nickName", u.nickName, "phone", u.phone.isEmpty() ? null : u.phone,
                    "profilePicture", u.profilePicture, "realNameStatus", 0, "refreshToken", s.refreshToken,
                    "rongCloudToken", u.rongCloudToken, "roomNo", u.roomNo, "sign", null, "signFlag", u.signFlag,
                    "superMember", u.superMember, "token", s.token, "vipLevel", u.vipLevel, "financeLevel", state.financeLevel(u.id));
        }
    }

    private static String registerDays(User u) {
        return String.valueOf((StubServer.now() - u.createTime) / (24L * 3600 * 1000) + 1);
    }

    private Map<String, Object> userBean(User u) {
        synchronized (state) {
            Brand b = state.brand(u.id, "");
            Map<String, Object> m = obj("id", u.id, "phone", u.phone.isEmpty() ? null : u.phone, "areaCode", u.areaCode,
                    "nickName", u.nickName, "profilePicture", u.profilePicture, "gender", u.gender,
                    "realNameStatus", 0, "status", 0, "birthday", u.birthday, "memberDescribe", u.memberDescribe,
                    "signFlag", String.valueOf(u.signFlag), "roomNo", u.roomNo, "voiceRoomNo", u.roomNo + 100000, "roomId", u.roomNo,
                    "receivingGift", 0, "giveGift", 0, "fanNum", 0, "followNum", 0, "isFollowMember", 0,
                    "friendNum", state.friendCount(u.id), "memberLevel", u.memberLevel, "financeLevel", state.financeLevel(u.id), "missionGiftFlag", 0,
                    "newComerMissionFlag", WalletTaskHandlers.newComerFlag(state, u.id), "identity", 1, "labels", list(), "headImages", list(),
                    "isShutUp", 0, "applyId", 0, "headImg", u.profilePicture, "headframeUrl", null,
                    "mountsId", 0, "backgroundUrl", null, "memberId", u.id);
            m.putAll(obj("fbUuid", b == null ? null : b.fbUuid, "fbLevel", b == null ? 0 : b.fbLevel,
                    "fbName", b == null ? null : b.fbName, "vipExpireIf", u.vipExpireTime > 0 && u.vipExpireTime <= StubServer.now() ? 1 : 0,
                    "vipExpireTime", u.vipExpireTime == 0 ? null : u.vipExpireTime,
                    "vipLevel", u.vipLevel, "sevenDayFlag", null, "superMember", u.superMember, "goldBalance", 0,
                    "thirdPartInfo", state.thirdParties(u.id), "joinType", 0, "currentResidence", u.currentResidence,
                    "dataIntegrity", 0, "registerDays", registerDays(u), "unfilledIndex", list()));
            m.put("memberDescribe", u.memberDescribe == null ? "" : u.memberDescribe);
            return ProfileShopHandlers.profile(state, u.id, u, m);
        }
    }

    private Map<String, Object> memberDetailBean(User u, boolean self) {
        synchronized (state) {
            Map<String, Object> m = obj("id", u.id, "nickName", u.nickName, "country", u.country,
                    "profilePicture", u.profilePicture, "headframeUrl", null, "gender", u.gender,
                    "roomNo", String.valueOf(u.roomNo), "voiceRoomNo", null, "memberDescribe", u.memberDescribe,
                    "rongCloudUserId", String.valueOf(u.id), "followNum", 0, "fanNum", 0, "isFollowMember", 0,
                    "blackU2t", 0, "blackT2u", 0, "liveStatus", 1, "roomInfo", null, "vipLevel", u.vipLevel,
                    "diamondNum", (double) state.balance(u.id).diamonds, "goldBeanNum", state.balance(u.id).gold, "identity", 1, "memberLevel", u.memberLevel,
                    "isShutUp", 0, "labels", list(), "phone", self ? u.phone : null, "sevenDayFlag", null);
            m.putAll(obj("birthday", u.birthday, "currentResidence", u.currentResidence, "dataIntegrity", 0,
                    "headImages", list(), "registerDays", registerDays(u), "unfilledIndex", list(),
                    "memberId", u.id, "giftsReceivedDto", null,
                    "freePrivateVideoNumber", 0, "unlockPrivateImage", 0,
                    "unlockPrivateVideo", 0, "privateImageNum", 0,
                    "financeLevel", state.financeLevel(u.id)));
            return m;
        }
    }

    /** SDKToken with no encrypted fields: the stand-in cannot sign with the app's key. */
    private static Object sdkToken() {
        return obj("rtcToken", null, "rtmToken", null, "rongCloudToken", null, "robotSelfRtcToken", null,
                "robotOtherRtcToken", null);
    }

    private static ApiError wrongCode() {
        return new ApiError(CODE_WRONG_SMS_CODE, "verification code invalid");
    }

    // ---- JSON helpers ----

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    static Object list() {
        return Collections.unmodifiableList(new ArrayList<Object>());
    }
}
