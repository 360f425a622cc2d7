// Stand-in for the app's backend (for tests and local runs): the Me tab's endpoints (social
// handles, level, withdraw password and phone), answered from the in-memory state below.
package com.velmenia.live.stubserver;

import static com.velmenia.live.stubserver.AccountHandlers.obj;

import com.google.gson.JsonParser;
import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;
import com.velmenia.live.stubserver.StubState.User;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Registers the Me tab's endpoints. Field names follow the app's beans. All state locks this object. */
final class MeHandlers {

    static final int CODE_NO_DIAMONDS = 4005;
    static final int CODE_PHONE_TAKEN = 4003;
    static final int CODE_BAD_PASSWORD = 4010;
    /** Rule of this stand-in: seeing another member's social handles costs this many diamonds once. */
    static final int UNLOCK_ACCOUNT_DIAMONDS = 10;
    /** Rule of this stand-in: level n is reached with 100·n·(n+1)/2 experience. */
    static final int EXP_STEP = 100;

    /** One member's Me-tab data. */
    static final class Me {
        String facebook = "", google = "", whatsApp = "";
        boolean socialSet;
        int exp;
        int diamonds;
        String payPassword;
        String boundPhone;
        final Set<Integer> unlockedAccounts = new HashSet<>();
    }

    private final StubServer server;
    private final StubState state;
    private final Map<Integer, Me> members = new HashMap<>();

    private MeHandlers(StubServer server, StubState state) {
        this.server = server;
        this.state = state;
    }

    static MeHandlers register(StubServer server, StubState state) {
        MeHandlers h = new MeHandlers(server, state);
        server.route("language/list", true, h::countryCodes);
        server.route("memberPrivateInfo/getMemberSocialAccount", false, h::socialAccount);
        server.route("memberPrivateInfo/uploadSocialAccount", false, h::uploadSocialAccount);
        server.route("member/levelInfo", false, h::levelInfo);
        server.route("member/setPayPassword", false, c -> h.payPassword(c, false));
        server.route("member/reSetPayPassword", false, c -> h.payPassword(c, true));
        server.route("member/checkBindPhoneNumber", false, c -> obj("isExist", h.phoneOf(c.userId) == null ? 0 : 1));
        server.route("member/bindPhoneNumber", false, h::bindPhone);
        return h;
    }

    synchronized Me me(int userId) {
        return members.computeIfAbsent(userId, k -> new Me());
    }

    // ---- countries ----

    /** The countries the app ships (its country_list.json), when the server runs from the project root. */
    private Object countryCodes(Call c) {
        Path p = Paths.get("src", "main", "assets", "country_list.json");
        try {
            return Files.exists(p) ? JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8))
                    : AccountHandlers.list();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- social handles ----

    private Object socialAccount(Call c) {
        int memberId = c.intParam("memberId", c.userId);
        if (state.user(memberId) == null) throw new ApiError(AccountHandlers.CODE_NO_MEMBER, "member not found");
        synchronized (this) {
            Me owner = me(memberId);
            Me viewer = me(c.userId);
            if (memberId != c.userId && !viewer.unlockedAccounts.contains(memberId)) {
                if (viewer.diamonds < UNLOCK_ACCOUNT_DIAMONDS) throw new ApiError(CODE_NO_DIAMONDS, "not enough diamonds");
                viewer.diamonds -= UNLOCK_ACCOUNT_DIAMONDS;
                viewer.unlockedAccounts.add(memberId);
            }
            String content = StubServer.GSON.toJson(obj("facebook", owner.facebook, "google", owner.google,
                    "whatsApp", owner.whatsApp));
            return obj("id", memberId, "content", owner.socialSet ? content : null);
        }
    }

    private Object uploadSocialAccount(Call c) {
        synchronized (this) {
            Me m = me(c.userId);
            m.facebook = c.param("facebook");
            m.google = c.param("google");
            m.whatsApp = c.param("whatsApp");
            m.socialSet = true;
        }
        return null;
    }

    // ---- level ----

    private Object levelInfo(Call c) {
        User u = state.user(c.userId);
        int exp;
        synchronized (this) {
            exp = me(c.userId).exp;
        }
        int level = 0;
        while (exp >= EXP_STEP * (level + 1)) exp -= EXP_STEP * ++level;
        return obj("curLevel", level, "curExp", exp, "curLevelTotalExp", EXP_STEP * (level + 1),
                "profilePicture", u == null ? null : u.profilePicture);
    }

    // ---- withdraw password and phone ----

    private Object payPassword(Call c, boolean reset) {
        String pw = c.require("payPassword");
        if (!pw.equals(c.param("payPasswordReview")) || !pw.matches("\\d{6}")) {
            throw new ApiError(CODE_BAD_PASSWORD, "the two passwords must be the same six digits");
        }
        synchronized (this) {
            Me m = me(c.userId);
            if (reset != (m.payPassword != null)) {
                throw new ApiError(CODE_BAD_PASSWORD, reset ? "no password to reset" : "password already set");
            }
            m.payPassword = pw;
        }
        return null;
    }

    /** The phone the member withdraws with: the one bound here, else the account's phone; null if none. */
    synchronized String phoneOf(int userId) {
        User u = state.user(userId);
        String bound = me(userId).boundPhone;
        if (bound != null) return bound;
        return u == null || u.phone == null || u.phone.isEmpty() ? null : u.phone;
    }

    private Object bindPhone(Call c) {
        String phone = c.require("phone");
        String code = c.require("code");
        User other = state.userByPhone(phone);
        if (other != null && other.id != c.userId) throw new ApiError(CODE_PHONE_TAKEN, "phone already bound");
        if (!state.codeMatches(phone, code, "4")) throw new ApiError(AccountHandlers.CODE_WRONG_SMS_CODE, "verification code invalid");
        state.consumeCode(phone, code);
        synchronized (this) {
            me(c.userId).boundPhone = phone;
        }
        return phone;
    }
}
