// Stand-in for the app's backend (for tests and local runs): the task center's missions and their
// rewards, the fans list and live reminders, the withdrawal bank info, progress and appeals, answered from StubState's check-ins, follows and balances.
package com.velmenia.live.stubserver;

import static com.velmenia.live.stubserver.AccountHandlers.obj;

import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Registers the endpoints. Field names follow DayMissionBean, NoviceMissionBean, GiftReceiveBean. */
final class WalletTaskHandlers {

    /** The missions: record id, identify, title, steps, gold reward; newcomer ones are done once. */
    private static final Object[][] DAY = {{1, "DAY_SIGN_IN", "Check in", 1, 20}, {2, "DAY_FOLLOW", "Follow members", 3, 30}};
    private static final Object[][] NEW_COMER = {{3, "NEW_COMER_FOLLOW", "Follow a member", 1, 50}};

    /** A member's appeal of a withdrawal; appealStatus 0 while pending. */
    static final class Appeal {
        long id, withdrawalId, createTime;
        String remark, email, phone;
        List<String> urls = new ArrayList<>();
        int appealStatus;
    }

    private final List<Appeal> appeals = new ArrayList<>();
    private final StubState state;
    private final MeHandlers me;
    private final PendingScreenHandlers pending;

    private WalletTaskHandlers(StubState state, MeHandlers me, PendingScreenHandlers pending) {
        this.state = state;
        this.me = me;
        this.pending = pending;
    }

    static WalletTaskHandlers register(StubServer server, StubState state, MeHandlers me, PendingScreenHandlers pending) {
        WalletTaskHandlers h = new WalletTaskHandlers(state, me, pending);
        server.route("mission/dayMissionList", false, c -> obj("giftFlag", h.unclaimed(c.userId, DAY) ? 1 : 0,
                "missionList", h.missions(c.userId, DAY)));
        server.route("mission/newComerMissionList", false, c -> obj("dayGiftFlag", h.unclaimed(c.userId, DAY) ? 1 : 0,
                "newComerGiftFlag", h.unclaimed(c.userId, NEW_COMER) ? 1 : 0, "missionList", h.missions(c.userId, NEW_COMER)));
        server.route("mission/receiveMissionGift", false, h::receive);
        server.route("contacts/fanMemberList", false, h::fans);
        server.route("contacts/LiveRemind", false, h::liveRemind);
        server.route("member/bindWithdrawBankInfo", false, h::bindBank);
        server.route("charge/memberWithdrawDetail", false, h::withdrawDetail);
        server.route("charge/memberWithdrawConfirmsReceipt", false, h::confirmReceipt);
        server.route("appeal/memberWithdrawAppeal", false, h::appeal);
        server.route("appeal/memberWithdrawAppealDetail", false, h::appealDetail);
        return h;
    }

    /** 1 while the member has a newcomer mission whose reward is not taken. */
    static int newComerFlag(StubState state, int userId) {
        WalletTaskHandlers h = new WalletTaskHandlers(state, null, null);
        for (Object[] m : NEW_COMER) if (!h.claimed(userId, m)) return 1;
        return 0;
    }

    /** Steps the member has done of a mission: today's check-in, or members followed. */
    private int done(int userId, Object[] m) {
        synchronized (state) {
            if ("DAY_SIGN_IN".equals(m[1])) {
                return state.checkIns.getOrDefault(userId, new ArrayList<>()).contains(LocalDate.now().toEpochDay()) ? 1 : 0;
            }
            int n = 0;
            for (String pair : state.follows) if (pair.startsWith(userId + ":")) n++;
            return Math.min(n, (int) m[3]);
        }
    }

    private String claimKey(int userId, Object[] m) {
        return userId + ":" + m[0] + ":" + (((String) m[1]).startsWith("DAY_") ? LocalDate.now().toEpochDay() : 0);
    }

    private boolean claimed(int userId, Object[] m) {
        synchronized (state) {
            return state.missionClaims.contains(claimKey(userId, m));
        }
    }

    /** missionFlag: 3 "go" while steps remain, 0 "receive" once done, 2 once received. */
    private int flag(int userId, Object[] m) {
        return claimed(userId, m) ? 2 : done(userId, m) < (int) m[3] ? 3 : 0;
    }

    private boolean unclaimed(int userId, Object[][] missions) {
        for (Object[] m : missions) if (flag(userId, m) == 0) return true;
        return false;
    }

    private List<Object> missions(int userId, Object[][] missions) {
        List<Object> out = new ArrayList<>();
        for (Object[] m : missions) {
            List<Object> gifts = new ArrayList<>();
            gifts.add(obj("giftCount", m[4], "giftName", "gold"));
            out.add(obj("clickAction", 0, "buttonName", null, "roomJumpOption", null, "jumpOperation", "0",
                    "missionRecordId", m[0], "missionIdentify", m[1], "missionSort", m[0], "currentStep", done(userId, m),
                    "missionFlag", flag(userId, m), "missionStep", m[3], "missionTitle", m[2], "missionId", m[0],
                    "leftBroadcastCount", 0, "giftDetail", gifts));
        }
        return out;
    }

    /** Gives a done mission's gold once; a mission not done or already received is refused. */
    private Object receive(Call c) {
        int id = c.intParam("missionRecordId", 0);
        for (Object[][] missions : new Object[][][] {DAY, NEW_COMER}) {
            for (Object[] m : missions) {
                if ((int) m[0] != id) continue;
                synchronized (state) {
                    if (flag(c.userId, m) != 0) throw new ApiError(StubServer.CODE_BAD_PARAM, "nothing to receive");
                    state.missionClaims.add(claimKey(c.userId, m));
                    state.balance(c.userId).gold += (int) m[4];
                }
                List<Object> out = new ArrayList<>();
                out.add(obj("giftCount", m[4], "giftExpiryDate", 0, "giftExpiryDay", 0, "giftId", 0,
                        "giftImg", "mission/" + id + ".png", "giftName", "gold", "giftType", 1));
                return out;
            }
        }
        throw new ApiError(StubServer.CODE_BAD_PARAM, "no such mission");
    }

    /** Who follows the caller (or theMemberId), oldest first, with whether the caller follows back; paged. */
    private Object fans(Call c) {
        StubState.User them = state.userByIdOrRoomNo(c.intParam("theMemberId", c.userId)); // an id or a room number
        int of = them == null ? c.intParam("theMemberId", c.userId) : them.id;
        List<Object> all = new ArrayList<>();
        synchronized (state) {
            for (String pair : state.follows) {
                int fan = Integer.parseInt(pair.substring(0, pair.indexOf(':')));
                StubState.User u = state.user(fan);
                if (!pair.endsWith(":" + of) || u == null) continue;
                all.add(obj("memberId", u.id, "nickName", u.nickName, "profilePicture", u.profilePicture,
                        "rongCloudUserId", String.valueOf(u.id), "gender", u.gender, "memberLevel", u.memberLevel,
                        "vipLevel", u.vipLevel, "memberDescribe", u.memberDescribe, "liveStatus", state.roomOf(u.id) == null ? 1 : 0,
                        "isFollowMember", state.follows(c.userId, u.id) ? 1 : 0));
            }
        }
        int size = Math.max(1, c.intParam("pageSize", 20));
        int from = Math.min(all.size(), (Math.max(1, c.intParam("pageNo", 1)) - 1) * size);
        return obj("totalElements", all.size(), "content", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    /** Turns the reminder for a followed member on (remindStatus 1) or off; answers the status. */
    private Object liveRemind(Call c) {
        int followee = c.intParam("roomOwnerId", 0);
        int on = c.intParam("remindStatus", 0);
        if (!state.follows(c.userId, followee)) throw new ApiError(StubServer.CODE_BAD_PARAM, "not followed");
        if (on == 1) state.liveReminds.add(c.userId + ":" + followee);
        else state.liveReminds.remove(c.userId + ":" + followee);
        return on;
    }

    /** Keeps the bank info, phone and area code that the member's withdrawals are paid to, the given withdrawal's (withdrawId) too. */
    private Object bindBank(Call c) {
        PendingScreenHandlers.Withdrawal w = pending.withdrawal(c.userId, c.intParam("withdrawId", 0));
        synchronized (me) {
            MeHandlers.Me m = me.me(c.userId);
            m.bankInfo = c.require("bankInfo");
            m.bankPhone = c.require("phone");
            m.bankAreaCode = c.param("areaCode");
            if (w != null) {
                w.areaCode = m.bankAreaCode;
                w.phone = m.bankPhone;
                w.bankInfo = m.bankInfo;
            }
        }
        return null;
    }

    private PendingScreenHandlers.Withdrawal withdrawal(Call c) {
        PendingScreenHandlers.Withdrawal w = pending.withdrawal(c.userId, Long.parseLong(c.require("memberWithdrawId")));
        if (w == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such withdrawal");
        return w;
    }

    /** The withdrawal's appeal, or null. */
    synchronized Appeal appealOf(long withdrawalId) {
        for (Appeal a : appeals) if (a.withdrawalId == withdrawalId) return a;
        return null;
    }

    /** A withdrawal's progress (WithDrawDetailBean), paid to its own phone and bank info; status 1 once appealed. */
    private Object withdrawDetail(Call c) {
        PendingScreenHandlers.Withdrawal w = withdrawal(c);
        Appeal a = appealOf(w.id);
        synchronized (pending) {
            synchronized (me) {
                return obj("id", String.valueOf(w.id), "orderNo", w.orderNo(), "createTime", w.createTime,
                        "withdrawGold", w.withdrawGold, "withdrawUsd", w.withdrawUsd, "status", a == null ? 0 : 1,
                        "auditStatus", Integer.parseInt(w.auditStatus), "appealId", a == null ? 0 : a.id,
                        "appealStatus", a == null ? 0 : a.appealStatus,
                        "areaCode", w.areaCode, "phone", w.phone, "bankInfo", w.bankInfo,
                        "operatorAuditTime", w.createTime, "agentAuditTime", w.createTime,
                        "agentTransferAccountsTime", w.createTime, "memberConfirmTransferTime", 0);
            }
        }
    }

    /** The member confirms a paid withdrawal (auditStatus 5) was received: it becomes 6. */
    private Object confirmReceipt(Call c) {
        PendingScreenHandlers.Withdrawal w = withdrawal(c);
        synchronized (pending) {
            if (!"5".equals(w.auditStatus)) throw new ApiError(StubServer.CODE_BAD_PARAM, "not paid yet");
            w.auditStatus = "6";
        }
        return null;
    }

    /** The member appeals a paid withdrawal once, with a description, an email and the evidence's addresses (";"-joined). */
    private Object appeal(Call c) {
        PendingScreenHandlers.Withdrawal w = withdrawal(c);
        if (!"5".equals(w.auditStatus)) throw new ApiError(StubServer.CODE_BAD_PARAM, "only a paid withdrawal is appealed");
        Appeal a = new Appeal();
        a.withdrawalId = w.id;
        a.remark = c.require("appealRemark");
        a.email = c.require("email");
        a.phone = c.param("phone");
        a.createTime = StubServer.now();
        for (String url : c.param("appealImgUrl").split(";")) if (!url.isEmpty()) a.urls.add(url);
        synchronized (this) {
            if (appealOf(w.id) != null) throw new ApiError(StubServer.CODE_BAD_PARAM, "already appealed");
            a.id = appeals.size() + 1;
            appeals.add(a);
        }
        return null;
    }

    /** An appeal of one of the caller's withdrawals (AppealInfo). */
    private Object appealDetail(Call c) {
        Appeal a;
        synchronized (this) {
            int i = c.intParam("appealId", 0) - 1;
            a = i >= 0 && i < appeals.size() ? appeals.get(i) : null;
        }
        PendingScreenHandlers.Withdrawal w = a == null ? null : pending.withdrawal(c.userId, a.withdrawalId);
        if (w == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such appeal");
        return obj("appealId", a.id, "orderNo", Long.parseLong(w.orderNo()), "appealRemark", a.remark, "email", a.email,
                "phone", a.phone, "appealStatus", a.appealStatus, "createTime", a.createTime, "urlList", a.urls);
    }
}
