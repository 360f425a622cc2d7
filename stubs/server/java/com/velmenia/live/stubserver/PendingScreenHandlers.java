// Stand-in for the app's backend (for tests and local runs): the endpoints of the screens that came
// from src/pending (wallet history, ...), answered from the state this class keeps.
package com.velmenia.live.stubserver;

import com.velmenia.live.stubserver.StubServer.Call;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Registers the endpoints; every list is the caller's rows, filtered and paged by the request. */
final class PendingScreenHandlers {

    /**
     * A withdrawal: auditStatus as WithDrawProcessActivity reads it ("0"/"1" auditing, "2" paying,
     * "3"/"4" rejected, "5" paid awaiting the member's confirmation, "6" received).
     */
    static final class Withdrawal {
        long id;
        int userId;
        String auditStatus;
        BigDecimal withdrawGold;
        BigDecimal withdrawUsd;
        long createTime;
        /** Where it is paid to. */
        String areaCode, phone, bankInfo;

        /** The history list's code (WithDrawStatusPopup, WalletWithDrawHistoryAdapter): "1" auditing, "2" paying, "3" paid, "4" received, "5" rejected. */
        String listStatus() {
            return new String[] {"1", "1", "2", "5", "5", "3", "4"}[Integer.parseInt(auditStatus)];
        }

        /** The order number, numeric as the appeal's detail reads it. */
        String orderNo() {
            return String.valueOf(800_000_000L + id);
        }
    }

    /** A coin-to-diamond exchange. */
    static final class Exchange {
        int userId;
        String orderNo;
        long payTime;
        BigDecimal costAmount;
        BigDecimal diamondAmount;
    }

    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final List<Exchange> exchanges = new ArrayList<>();
    /** Square matches as {member, matched member, seen 0/1}, with the day each was made. */
    private final List<int[]> matches = new ArrayList<>();
    private final List<String> matchDays = new ArrayList<>();
    private final StubState state;

    private PendingScreenHandlers(StubState state) {
        this.state = state;
    }

    static PendingScreenHandlers register(StubServer server, StubState state) {
        PendingScreenHandlers h = new PendingScreenHandlers(state);
        server.route("room/followMemberList/v2", false, c -> h.followList(c, true));
        server.route("room/fanMemberList/v2", false, c -> h.followList(c, false));
        server.route("square/api/imMatchList", false, h::matchList);
        server.route("square/api/imOpen", false, h::openMatch);
        server.route("charge/goldWithdrawListV2", false, h::withdrawList);
        server.route("charge/coinToDiamondLog", false, h::diamondLog);
        return h;
    }

    synchronized long addWithdrawal(int userId, int gold, String auditStatus, long createTime) {
        Withdrawal w = new Withdrawal();
        w.id = withdrawals.size() + 1;
        w.userId = userId;
        w.auditStatus = auditStatus;
        w.withdrawGold = BigDecimal.valueOf(gold);
        w.withdrawUsd = BigDecimal.valueOf(gold).divide(BigDecimal.valueOf(MeHandlers.GOLD_PER_USD));
        w.createTime = createTime;
        withdrawals.add(w);
        return w.id;
    }

    /** The member's withdrawal with this id, or null. */
    synchronized Withdrawal withdrawal(int userId, long id) {
        for (Withdrawal w : withdrawals) if (w.id == id && w.userId == userId) return w;
        return null;
    }

    synchronized void addExchange(int userId, int coins, int diamonds, long payTime) {
        Exchange e = new Exchange();
        e.userId = userId;
        e.orderNo = "D" + userId + "-" + (exchanges.size() + 1);
        e.payTime = payTime;
        e.costAmount = BigDecimal.valueOf(coins);
        e.diamondAmount = BigDecimal.valueOf(diamonds);
        exchanges.add(e);
    }

    /** The members the caller follows (following) or who follow the caller, newest first, 20 a page. */
    private Object followList(Call c, boolean following) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<String> pairs;
        synchronized (state) {
            pairs = new ArrayList<>(state.follows);
        }
        for (String pair : pairs) {
            String[] ids = pair.split(":");
            int[] f = {Integer.parseInt(ids[0]), Integer.parseInt(ids[1])};
            if (f[following ? 0 : 1] != c.userId) continue;
            int other = f[following ? 1 : 0];
            StubState.User u = state.user(other);
            if (u == null) continue;
            boolean back = state.follows(c.userId, other);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("memberId", u.id);
            row.put("nickName", u.nickName);
            row.put("profilePicture", u.profilePicture);
            row.put("gender", String.valueOf(u.gender));
            row.put("isFollowMember", back ? 1 : 0);
            row.put("vipLevel", u.vipLevel);
            rows.add(0, row);
        }
        List<Map<String, Object>> page = page(rows, c.intParam("pageNo", 1), 20);
        Map<String, Object> out = new LinkedHashMap<>();
        // A page past the end counts 0: that is how FansActivity knows the list has ended.
        out.put("totalElements", page.isEmpty() ? 0 : rows.size());
        out.put("size", 20);
        out.put("number", c.intParam("pageNo", 1));
        out.put("content", page);
        return out;
    }

    synchronized void addMatch(int userId, int matchedId, String matchDay) {
        matches.add(new int[] {userId, matchedId, 0});
        matchDays.add(matchDay);
    }

    /** The caller's matches, newest first, paged by limit and page; isNew 0 until the chat was opened, as the list reads it. */
    private synchronized Object matchList(Call c) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < matches.size(); i++) {
            int[] m = matches.get(i);
            StubState.User u = state.user(m[1]);
            if (m[0] != c.userId || u == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("memberId", u.id);
            row.put("rongCloudUserId", u.id);
            row.put("nickName", u.nickName);
            row.put("profilePicture", u.profilePicture);
            row.put("gender", u.gender);
            row.put("matchDay", matchDays.get(i));
            row.put("isNew", m[2]);
            rows.add(0, row);
        }
        return page(rows, c.intParam("page", 1), c.intParam("limit", 10));
    }

    private synchronized Object openMatch(Call c) {
        int other = c.intParam("byMatchId", 0);
        for (int[] m : matches) if (m[0] == c.userId && m[1] == other) m[2] = 1;
        return null;
    }

    /** statusFlag "0" is every status; month "yyyy-M" (empty: every month); newest first. */
    private synchronized Object withdrawList(Call c) {
        String status = c.param("statusFlag");
        String month = c.param("month");
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-M", Locale.US);
        List<Withdrawal> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Withdrawal w : withdrawals) {
            if (w.userId != c.userId) continue;
            total = total.add(w.withdrawGold);
            if (!status.isEmpty() && !status.equals("0") && !status.equals(w.listStatus())) continue;
            if (!month.isEmpty() && !month.equals(monthFormat.format(new Date(w.createTime)))) continue;
            rows.add(0, w);
        }
        List<Object> shown = new ArrayList<>();
        for (Withdrawal w : page(rows, c)) {
            shown.add(AccountHandlers.obj("id", w.id, "auditStatus", w.listStatus(), "withdrawGold", w.withdrawGold,
                    "withdrawUsd", w.withdrawUsd, "createTime", w.createTime));
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("content", shown);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("totalMemberWithdraw", total);
        out.put("memberWithdrawList", list);
        return out;
    }

    private synchronized Object diamondLog(Call c) {
        List<Exchange> rows = new ArrayList<>();
        for (Exchange e : exchanges) if (e.userId == c.userId) rows.add(0, e);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("content", page(rows, c));
        return out;
    }

    private static <T> List<T> page(List<T> rows, Call c) {
        return page(rows, c.intParam("pageNo", 1), c.intParam("pageSize", 10));
    }

    private static <T> List<T> page(List<T> rows, int pageNo, int pageSize) {
        int size = Math.max(1, pageSize);
        int from = (Math.max(1, pageNo) - 1) * size;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
    }
}
