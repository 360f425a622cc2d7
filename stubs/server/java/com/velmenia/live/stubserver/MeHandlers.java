// Stand-in for the app's backend (for tests and local runs): the Me tab's endpoints (social
// handles, level, withdraw password and phone), answered from the in-memory state below.
package com.velmenia.live.stubserver;

import static com.velmenia.live.stubserver.AccountHandlers.obj;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;
import com.velmenia.live.stubserver.StubState.User;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Registers the Me tab's endpoints. Field names follow the app's beans. All state locks this object. */
final class MeHandlers {

    static final int CODE_NO_DIAMONDS = 4005;
    static final int CODE_PHONE_TAKEN = 4003;
    static final int CODE_BAD_PASSWORD = 4010;
    static final int CODE_PAID_BEFORE = 4060;
    static final int CODE_NO_COINS = 4006;
    /** Rule of this stand-in: seeing another member's social handles costs this many diamonds once. */
    static final int UNLOCK_ACCOUNT_DIAMONDS = 10;
    /** Rule of this stand-in: level n is reached with 100·n·(n+1)/2 experience. */
    static final int EXP_STEP = 100;

    /** The level that this much experience reaches. */
    static int levelOf(int exp) {
        int level = 0;
        while (exp >= EXP_STEP * (level + 1)) exp -= EXP_STEP * ++level;
        return level;
    }

    /** One member's Me-tab data. */
    static final class Me {
        String facebook = "", google = "", whatsApp = "";
        boolean socialSet;
        int exp;
        String payPassword;
        String boundPhone;
        int wrongPasswords;
        long lockedUntil;
        long lastWithdraw;
        /** Where withdrawals are paid, as bound on the bank page. */
        String bankInfo, bankAreaCode, bankPhone;
        final Set<Integer> unlockedAccounts = new HashSet<>();
    }

    private final StubServer server;
    private final StubState state;
    private final Map<Integer, Me> members = new HashMap<>();

    /** A diamond product that the recharge screens offer (payType 2, Play Billing). */
    static final class Product {
        int chargeId;
        String productId;
        int diamonds;
        String money;
    }

    /** An order made before a payment; paid once a store purchase of its product is reported. */
    static final class Order {
        long orderNo;
        int userId;
        Product product;
        String transactionId;
    }

    /** A VIP tier: bought once for diamonds (onePrice first, nextPrice to renew) or subscribed in the store. */
    static final class Tier {
        int id;
        String name;
        int level;
        int onePrice;
        int nextPrice;
        /** The store's subscription product; null for a tier bought with diamonds. */
        String subscriptionSku;
    }

    /** Rules of this stand-in's withdrawals: a balance to start, a smallest request, coins kept back. */
    static final int START_GOLD = 6700, MIN_WITHDRAW_GOLD = 5000, KEEP_GOLD = 1000;
    /** Five wrong withdraw passwords lock withdrawals for a day; one withdrawal a week. */
    static final int PASSWORD_TRIES = 5;
    static final long DAY = 24L * 3600 * 1000, WEEK = 7 * DAY;
    static final int CODE_LOCKED = 5001, CODE_WRONG_PAY_PASSWORD = 5002, CODE_THIS_WEEK = 5004;
    static final long VIP_DAYS = 30;
    /** Rule of this stand-in: 250 coins are worth one US dollar. */
    static final int GOLD_PER_USD = 250;
    static final int CODE_VIP_HIGHER = 6002;

    private final Map<String, Product> products = new LinkedHashMap<>();
    private final List<Tier> tiers = new ArrayList<>();
    /** Coin-to-diamond exchange rules: {needAmount coins, exchangeAmount diamonds}, id = index + 1. */
    private final List<int[]> exchangeRules = new ArrayList<>();
    private final Set<String> subscriptionTokens = new HashSet<>();
    /** Keeps the withdrawals and exchanges that the wallet's history pages list. */
    private final PendingScreenHandlers history;
    private final List<Order> orders = new ArrayList<>();
    private long nextOrderNo = 700000001L;

    private MeHandlers(StubServer server, StubState state, PendingScreenHandlers history) {
        this.server = server;
        this.state = state;
        this.history = history;
    }

    static MeHandlers register(StubServer server, StubState state, PendingScreenHandlers history) {
        MeHandlers h = new MeHandlers(server, state, history);
        server.route("language/list", true, h::countryCodes);
        server.route("memberPrivateInfo/getMemberSocialAccount", false, h::socialAccount);
        server.route("memberPrivateInfo/uploadSocialAccount", false, h::uploadSocialAccount);
        server.route("member/levelInfo", false, h::levelInfo);
        server.route("member/setPayPassword", false, c -> h.payPassword(c, false));
        server.route("member/reSetPayPassword", false, c -> h.payPassword(c, true));
        server.route("member/checkBindPhoneNumber", false, c -> obj("isExist", h.phoneOf(c.userId) == null ? 0 : 1));
        server.route("member/bindPhoneNumber", false, h::bindPhone);
        server.route("charge/getProductList", false, h::productList);
        server.route("charge/getOrderNo/v2", false, h::orderNo);
        server.route("charge/googlePayCallBack2", false, h::googlePaid);
        server.route("charge/getChargeData/v2", false, h::chargeData);
        server.route("charge/exchangeDiamond", false, h::exchange);
        server.route("charge/queryGoldWithdrawRule", false, c -> obj("minWithdrawBalance", KEEP_GOLD,
                "withdrawAmount", START_GOLD, "minWithdrawGoldAmount", MIN_WITHDRAW_GOLD));
        server.route("charge/goldWithdrawCheck", false, h::withdrawCheck);
        server.route("charge/goldWithdraw", false, h::goldWithdraw);
        server.route("vipApi/getVipNameList", false, h::vipList);
        server.route("vipApi/selectVipDetail", false, h::vipDetail);
        server.route("vipApi/buyVip", false, h::buyVip);
        server.route("vipApi/getUpgradeDay", false, h::upgradeDay);
        server.route("vipApi/vipSubscriptionCallback", false, h::vipSubscribed);
        return h;
    }

    synchronized Me me(int userId) {
        return members.computeIfAbsent(userId, k -> new Me());
    }

    /** Adds a product (or returns the one with this productId); returns its chargeId. */
    synchronized int addProduct(String productId, int diamonds, String money) {
        Product p = products.get(productId);
        if (p == null) {
            p = new Product();
            p.chargeId = products.size() + 1;
            p.productId = productId;
            products.put(productId, p);
        }
        p.diamonds = diamonds;
        p.money = money;
        return p.chargeId;
    }

    synchronized int addVipTier(String name, int level, int onePrice, int nextPrice, String subscriptionSku) {
        Tier t = new Tier();
        t.id = tiers.size() + 1;
        t.name = name;
        t.level = level;
        t.onePrice = onePrice;
        t.nextPrice = nextPrice;
        t.subscriptionSku = subscriptionSku;
        tiers.add(t);
        return t.id;
    }

    // ---- balances ----

    /** The one balance of the member (StubState's): diamonds, and gold (coins). */
    long diamonds(int userId) {
        synchronized (state) {
            return state.balance(userId).diamonds;
        }
    }

    void addDiamonds(int userId, long delta) {
        synchronized (state) {
            state.balance(userId).diamonds += delta;
        }
    }

    long gold(int userId) {
        synchronized (state) {
            return state.balance(userId).gold;
        }
    }

    private Object chargeData(Call c) {
        long gold = gold(c.userId);
        return obj("goldBalance", gold, "balance", diamonds(c.userId), "goldBalanceUsd", gold / (double) GOLD_PER_USD,
                "goldUsdRate", GOLD_PER_USD);
    }

    synchronized int addExchangeRule(int coins, int diamonds) {
        exchangeRules.add(new int[] {coins, diamonds});
        return exchangeRules.size();
    }

    private synchronized List<Object> exchangeRuleList() {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < exchangeRules.size(); i++) {
            int[] r = exchangeRules.get(i);
            out.add(obj("id", i + 1, "needAmount", r[0], "exchangeAmount", r[1], "enable", 1, "sortNo", i + 1));
        }
        return out;
    }

    private Object exchange(Call c) {
        int id = c.intParam("exchangeId", 0);
        int[] r;
        synchronized (this) {
            if (id < 1 || id > exchangeRules.size()) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such exchange");
            r = exchangeRules.get(id - 1);
            synchronized (state) {
                StubState.Balance b = state.balance(c.userId);
                if (b.gold < r[0]) throw new ApiError(CODE_NO_COINS, "not enough coins");
                b.gold -= r[0];
                b.diamonds += r[1];
            }
        }
        history.addExchange(c.userId, r[0], r[1], StubServer.now());
        return null;
    }

    // ---- VIP ----

    private synchronized Tier tier(Call c) {
        int id = c.intParam("vipId", 0);
        for (Tier t : tiers) if (t.id == id) return t;
        throw new ApiError(StubServer.CODE_BAD_PARAM, "no such VIP tier");
    }

    private synchronized Object vipList(Call c) {
        List<Object> out = new ArrayList<>();
        for (Tier t : tiers) out.add(obj("id", t.id, "vipName", t.name, "vipLevel", t.level));
        return out;
    }

    private synchronized Object vipDetail(Call c) {
        Tier t = tier(c);
        Object sub = t.subscriptionSku == null ? null : obj("money", t.onePrice, "moneyUnit", "$", "periodType", 3,
                "periodCount", 1, "evaluateDay", 0, "description", t.name, "dayAverageMoney", t.onePrice / 30.0,
                "subscriptionId", t.subscriptionSku, "remindInfo", "");
        return obj("badgeName", t.name, "badgeUrl", null, "id", t.id, "nextPrice", t.nextPrice, "onePrice", t.onePrice,
                "privilegeList", AccountHandlers.list(), "vipLevel", t.level, "vipBuyMethod", sub == null ? 0 : 1,
                "subscriptionConfigDto", sub);
    }

    /** When the tier bought now ends: VIP_DAYS from now, or from the current expiry when renewing. */
    private long expiryAfter(User u, Tier t) {
        long now = StubServer.now();
        synchronized (state) {
            long from = u.vipLevel == t.level && u.vipExpireTime > now ? u.vipExpireTime : now;
            return from + VIP_DAYS * 24 * 3600 * 1000;
        }
    }

    /** Gives the member the tier until expiryAfter. */
    private Object grantVip(int userId, Tier t) {
        User u = state.user(userId);
        long expiry = expiryAfter(u, t);
        synchronized (state) {
            u.vipLevel = t.level;
            u.vipExpireTime = expiry;
        }
        return obj("expireTime", expiry, "vipId", t.id, "vipLevel", t.level);
    }

    private Object buyVip(Call c) {
        User u = state.user(c.userId);
        synchronized (this) {
            Tier t = tier(c);
            if (t.subscriptionSku != null) throw new ApiError(StubServer.CODE_BAD_PARAM, "this tier is a subscription");
            if (u.vipLevel > t.level) throw new ApiError(CODE_VIP_HIGHER, "a higher VIP is active");
            long price = u.vipLevel == t.level ? t.nextPrice : t.onePrice;
            if (diamonds(c.userId) < price) throw new ApiError(CODE_NO_DIAMONDS, "not enough diamonds");
            addDiamonds(c.userId, -price);
            return grantVip(c.userId, t);
        }
    }

    /** A VIP reward (a sign-in's): the level for days more, from now or from the running expiry of that level; a higher level held stays. */
    synchronized long addVipDays(int userId, int level, int days) {
        User u = state.user(userId);
        long now = StubServer.now();
        synchronized (state) {
            if (u.vipLevel > level) return u.vipExpireTime;
            long from = u.vipLevel == level && u.vipExpireTime > now ? u.vipExpireTime : now;
            u.vipLevel = level;
            return u.vipExpireTime = from + days * DAY;
        }
    }

    private synchronized Object upgradeDay(Call c) {
        return obj("expireTime", expiryAfter(state.user(c.userId), tier(c)));
    }

    /** A store subscription of skuId that the app bought for the member gives its tier, once per purchase token. */
    private synchronized Object vipSubscribed(Call c) {
        String sku = c.require("skuId");
        JsonObject sold = server.storePurchase(c.require("purchaseToken"));
        if (sold == null || !sku.equals(sold.get("productId").getAsString())
                || !String.valueOf(c.userId).equals(sold.get("developerPayload").getAsString())) {
            throw new ApiError(StubServer.CODE_BAD_PARAM, "the store sold no " + sku + " to this member");
        }
        if (!subscriptionTokens.add(c.require("purchaseToken"))) throw new ApiError(CODE_PAID_BEFORE, "subscription already credited");
        for (Tier t : tiers) if (sku.equals(t.subscriptionSku)) return grantVip(c.userId, t);
        throw new ApiError(StubServer.CODE_BAD_PARAM, "no tier for " + sku);
    }

    // ---- recharge ----

    private synchronized Object productList(Call c) {
        List<Object> details = new ArrayList<>();
        for (Product p : products.values()) {
            details.add(obj("buyAmount", p.diamonds, "chargeId", p.chargeId, "money", p.money, "moneyUnit", "USD",
                    "moneyUnitDisp", "$", "payProvider", 2, "productId", p.productId));
        }
        List<Object> v3 = new ArrayList<>();
        v3.add(obj("payType", 2, "chargeDetail", details));
        return obj("chargeRuleList", AccountHandlers.list(), "exchangeRuleList", exchangeRuleList(),
                "chargeRuleList2", AccountHandlers.list(), "chargeRuleListV3", v3);
    }

    private synchronized Object orderNo(Call c) {
        int chargeId = c.intParam("changeId", 0);
        for (Product p : products.values()) {
            if (p.chargeId != chargeId) continue;
            Order o = new Order();
            o.orderNo = nextOrderNo++;
            o.userId = c.userId;
            o.product = p;
            orders.add(o);
            return o.orderNo;
        }
        throw new ApiError(StubServer.CODE_BAD_PARAM, "no such product");
    }

    /** A store purchase of productid pays, once, the member's open order that the store's record of it names. */
    private Object googlePaid(Call c) {
        String productId = c.require("productid");
        String transaction = c.require("transactionid");
        JsonObject sold = server.storePurchase(transaction);
        String orderNo = sold == null || !productId.equals(sold.get("productId").getAsString()) ? null
                : sold.get("developerPayload").getAsString();
        synchronized (this) {
            Order open = null;
            for (Order o : orders) {
                if (transaction.equals(o.transactionId)) throw new ApiError(CODE_PAID_BEFORE, "purchase already credited");
                if (String.valueOf(o.orderNo).equals(orderNo) && o.transactionId == null && o.userId == c.userId
                        && o.product.productId.equals(productId)) open = o;
            }
            if (open == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no open order for " + productId);
            open.transactionId = transaction;
            addDiamonds(c.userId, open.product.diamonds);
        }
        return null;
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
                if (!state.useFreeLook(state.freeSocialLooks, c.userId)) {
                    if (diamonds(c.userId) < UNLOCK_ACCOUNT_DIAMONDS) throw new ApiError(CODE_NO_DIAMONDS, "not enough diamonds");
                    addDiamonds(c.userId, -UNLOCK_ACCOUNT_DIAMONDS);
                }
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
        int level = u == null ? 0 : u.memberLevel;
        exp = Math.max(exp - EXP_STEP * level * (level + 1) / 2, 0);
        return obj("curLevel", level, "curExp", exp, "curLevelTotalExp", EXP_STEP * (level + 1),
                "profilePicture", u == null ? null : u.profilePicture);
    }

    // ---- withdrawals ----

    /** What the wallet checks before a withdrawal: lock, this week's withdrawal, password, phone and bank. */
    private Object withdrawCheck(Call c) {
        User u = state.user(c.userId);
        synchronized (this) {
            Me m = me(c.userId);
            String[] payee = payee(c.userId);
            long left = Math.max(m.lockedUntil - StubServer.now(), 0);
            return obj("areaCode", payee[0],
                    "bankInfo", m.bankInfo, "latestWithdrawTime", m.lastWithdraw,
                    "lockFlag", left > 0 ? 1 : 0, "lockLeftHour", left / 3600_000, "lockLeftMinute", left / 60_000 % 60,
                    "payPassword", m.payPassword != null, "phone", payee[1],
                    "thisWeekFlag", m.lastWithdraw > StubServer.now() - WEEK ? 1 : 0);
        }
    }

    /** The area code and phone that a withdrawal made now is paid to: the bound bank's, else the member's. */
    private synchronized String[] payee(int userId) {
        User u = state.user(userId);
        Me m = me(userId);
        return new String[] {m.bankAreaCode != null ? m.bankAreaCode : u == null ? "" : u.areaCode,
                m.bankPhone != null ? m.bankPhone : phoneOf(userId)};
    }

    /** Records a withdrawal of the member, paid to its payee and bank as they are now; returns its id. */
    synchronized long recordWithdrawal(int userId, int gold, String auditStatus, long createTime) {
        long id = history.addWithdrawal(userId, gold, auditStatus, createTime);
        String[] payee = payee(userId);
        PendingScreenHandlers.Withdrawal w = history.withdrawal(userId, id);
        w.areaCode = payee[0];
        w.phone = payee[1];
        w.bankInfo = me(userId).bankInfo;
        return id;
    }

    private Map<String, Object> withdrawAnswer(Object orderNo, double usd, long id, int leftTimes, long lockLeft) {
        return obj("orderNo", orderNo, "withdrawUsd", usd, "withdrawId", id, "leftTimes", leftTimes,
                "lockLeftHour", String.valueOf(lockLeft / 3600_000), "lockLeftMinute", String.valueOf(lockLeft / 60_000 % 60));
    }

    private Object goldWithdraw(Call c) {
        long amount;
        try {
            amount = Long.parseLong(c.require("goldAmount"));
        } catch (NumberFormatException e) {
            throw new ApiError(StubServer.CODE_BAD_PARAM, "not a number: goldAmount");
        }
        long now = StubServer.now();
        synchronized (this) {
            Me m = me(c.userId);
            if (m.payPassword == null) throw new ApiError(CODE_BAD_PASSWORD, "no withdraw password set");
            if (m.lockedUntil > now) {
                throw new ApiError(CODE_LOCKED, "withdrawals locked", withdrawAnswer(null, 0, 0, 0, m.lockedUntil - now));
            }
            if (!m.payPassword.equals(c.param("password"))) {
                if (++m.wrongPasswords < PASSWORD_TRIES) {
                    throw new ApiError(CODE_WRONG_PAY_PASSWORD, "wrong withdraw password",
                            withdrawAnswer(null, 0, 0, PASSWORD_TRIES - m.wrongPasswords, 0));
                }
                m.wrongPasswords = 0;
                m.lockedUntil = now + DAY;
                throw new ApiError(CODE_LOCKED, "withdrawals locked", withdrawAnswer(null, 0, 0, 0, DAY));
            }
            m.wrongPasswords = 0;
            if (m.lastWithdraw > now - WEEK) throw new ApiError(CODE_THIS_WEEK, "one withdrawal a week");
            synchronized (state) {
                StubState.Balance b = state.balance(c.userId);
                if (amount < MIN_WITHDRAW_GOLD || b.gold - amount < KEEP_GOLD) {
                    throw new ApiError(StubServer.CODE_BAD_PARAM, "amount outside the withdraw rule");
                }
                b.gold -= amount;
            }
            m.lastWithdraw = now;
            long id = recordWithdrawal(c.userId, (int) amount, "1", now);
            return withdrawAnswer(history.withdrawal(c.userId, id).orderNo(), amount / (double) GOLD_PER_USD, id, PASSWORD_TRIES, 0);
        }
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
            if (reset && !state.spendCheck(phoneOf(c.userId))) {
                throw new ApiError(AccountHandlers.CODE_WRONG_SMS_CODE, "the phone's code was not checked");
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
