// Stand-in for the app's backend (for tests and local runs): PK between two live hosts (random
// match, start, close, the PK channel token, results and history) and the host's daily task and
// its chests, the host's broadcast missions, the rooms' play entries, the watch tasks' config and progress reports, answered from StubState's rooms, gifts and balances and the PK pairs and opened
// chests kept here.
package com.velmenia.live.stubserver;

import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;
import com.velmenia.live.stubserver.StubState.GiftRecord;
import com.velmenia.live.stubserver.StubState.Room;
import com.velmenia.live.stubserver.StubState.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.velmenia.live.stubserver.AccountHandlers.obj;

/** Registers the PK and host task endpoints. Field names follow LivePKInfo, LivePKHistoryWrapper, RespTaskInfo. */
final class RoomTaskPkHandlers {

    static final int CODE_NO_PK = 4090;

    /** LivePKInfo.pkStatus: 0 matching, 1 matched (relays starting), 2 in PK, 3 idle or ended. */
    private static final int MATCHING = 0;
    private static final int MATCHED = 1;
    private static final int PKING = 2;
    private static final int IDLE = 3;

    /** One host's PK state; a pair shares its times. */
    private static final class Pk {
        final int hostId;
        int status = IDLE;
        int opponent;
        long matchStart;
        long matchExpire;
        long pkStart;
        long pkEnd;
        long punishEnd;

        Pk(int hostId) {
            this.hostId = hostId;
        }
    }

    /** A finished PK as one side saw it; result 0 draw, 1 win, 2 lost. */
    private static final class History {
        int id;
        int hostId;
        int opponent;
        long income;
        int result;
        long time;
    }

    /** Gift value a host gets in a day to reach chest level 1, 2, 3. */
    static final int[] TASK_LEVELS = {100, 500, 2000};
    /** Gold a level-1 chest gives; level n gives n times that. */
    static final int CHEST_GOLD = 100;

    /** The host's broadcast missions: identify, title, the broadcastType the room gets. */
    static final Object[][] HOST_MISSIONS = {
            {"HOST_BROADCAST_FOLLOW", "Ask viewers to follow you", 1},
            {"HOST_BROADCAST_GIFT", "Ask viewers for gifts", 3}};
    /** How often a day the host may send each mission's broadcast. */
    static final int DAILY_BROADCASTS = 1;

    /** The play entries every room shows (PlayInfo), as start-up sends them. */
    private final List<Map<String, Object>> plays = new ArrayList<>();

    private final StubServer server;
    private final StubState state;
    /** Chests opened, by id (see chestId). */
    private final Set<Integer> opened = new HashSet<>();
    /** The watch mission: minutes to watch in a day and its reward. */
    int watchMinutes = 20;
    String watchGift = "gold";
    int watchGiftNum = 10;
    /** Mission reports a member made today, by "memberId:missionIdentify:day". */
    private final Map<String, Integer> progress = new HashMap<>();
    private final Map<Integer, Pk> pks = new HashMap<>();
    private final List<History> history = new ArrayList<>();
    long matchMillis = 60_000;
    long pkMillis = 5 * 60_000;
    long punishMillis = 2 * 60_000;

    private RoomTaskPkHandlers(StubServer server, StubState state) {
        this.server = server;
        this.state = state;
    }

    static RoomTaskPkHandlers register(StubServer server, StubState state) {
        RoomTaskPkHandlers h = new RoomTaskPkHandlers(server, state);
        server.route("pk/match", false, h::match);
        server.route("pk/cancelMatch", false, h::cancelMatch);
        server.route("pk/start", false, h::start);
        server.route("pk/close/v2", false, c -> h.end(c, "closed"));
        server.route("pk/failed", false, c -> h.end(c, c.param("reason")));
        server.route("pk/info", false, h::info);
        server.route("pk/history", false, h::history);
        server.route("room/getRtcPkChannelToken", false, h::pkChannelToken);
        server.route("hostTask/getHostTaskInfo", false, h::hostTaskInfo);
        server.route("hostTask/hostOpenBox", false, h::openBox);
        server.route("mission/hostDayMissionList", false, h::hostMissions);
        server.route("mission/hostMissionSendBroadcast", false, h::sendMission);
        server.route("mission/getWatchOpenMissionConfig", false, c -> h.watchConfig());
        server.route("mission/missionProcessNotify", false, h::missionProgress);
        return h;
    }

    // ---- PK ----

    /** Pairs the caller with a host already waiting (a match has no PK times yet), else the caller waits matchMillis. */
    private Object match(Call c) {
        synchronized (state) {
            if (state.roomOf(c.userId) == null) throw new ApiError(RoomHandlers.CODE_NO_ROOM, "you are not live");
            Pk me = pk(c.userId);
            long now = StubServer.now();
            if (me.status == MATCHED || me.status == PKING) return info(me, now);
            for (Pk other : pks.values()) {
                settle(other, now);
                if (other != me && other.status == MATCHING) {
                    me.status = other.status = MATCHED;
                    me.opponent = other.hostId;
                    other.opponent = me.hostId;
                    me.pkStart = me.pkEnd = me.punishEnd = other.pkStart = other.pkEnd = other.punishEnd = 0;
                    return info(me, now);
                }
            }
            me.status = MATCHING;
            me.matchStart = now;
            me.matchExpire = now + matchMillis;
            return info(me, now);
        }
    }

    /** A waiting host stops waiting; a matched pair not yet started comes apart. */
    private Object cancelMatch(Call c) {
        synchronized (state) {
            Pk me = pk(c.userId);
            if (me.status == MATCHED) pk(me.opponent).status = IDLE;
            if (me.status == MATCHING || me.status == MATCHED) me.status = IDLE;
            return null;
        }
    }

    /** A matched host sees the other's video: the pair's PK starts (once) for pkMillis, then punishMillis. */
    private Object start(Call c) {
        synchronized (state) {
            Pk me = pk(c.userId);
            long now = StubServer.now();
            settle(me, now);
            if (me.status == MATCHED) {
                Pk other = pk(me.opponent);
                for (Pk p : new Pk[] {me, other}) {
                    p.status = PKING;
                    p.pkStart = now;
                    p.pkEnd = now + pkMillis;
                    p.punishEnd = p.pkEnd + punishMillis;
                }
            }
            if (me.status != PKING) throw new ApiError(CODE_NO_PK, "no PK to start");
            return info(me, now);
        }
    }

    /**
     * The host ends its PK (or its relay failed): a started PK is scored now, a match comes apart.
     * A PK that ends before its planned end is closed in both rooms with onPKClose naming the room.
     */
    private Object end(Call c, String why) {
        List<Room> closed = new ArrayList<>();
        synchronized (state) {
            Pk me = pk(c.userId);
            long now = StubServer.now();
            if (me.status == PKING) {
                Pk other = pk(me.opponent);
                if (now < me.punishEnd) {
                    closed.add(state.roomOf(me.hostId));
                    closed.add(state.roomOf(other.hostId));
                }
                me.pkEnd = other.pkEnd = Math.min(me.pkEnd, now);
                finish(me);
            } else if (me.status == MATCHED) {
                pk(me.opponent).status = IDLE;
                me.status = IDLE;
            }
        }
        for (Room r : closed) {
            if (r == null) continue;
            String channel = String.valueOf(r.roomNo);
            server.pushToChannel(channel, StubServer.GSON.toJson(obj("channel", channel, "method", "onPKClose",
                    "data", obj("user", obj("id", r.hostId, "roomNo", r.roomNo)))));
        }
        return null;
    }

    /** The PK state of the room's host, as that room sees it. */
    private Object info(Call c) {
        Room r = state.roomByNo(c.intParam("roomNo", 0));
        if (r == null) throw new ApiError(RoomHandlers.CODE_NO_ROOM, "room not found");
        synchronized (state) {
            return info(pk(r.hostId), StubServer.now());
        }
    }

    /** The caller's finished PKs, newest first, with the season's totals. */
    private Object history(Call c) {
        List<Object> rows = new ArrayList<>();
        int wins = 0;
        long income = 0;
        synchronized (state) {
            for (int i = history.size() - 1; i >= 0; i--) {
                History h = history.get(i);
                if (h.hostId != c.userId) continue;
                User u = state.user(h.opponent);
                rows.add(obj("id", h.id, "memberId", h.opponent, "nickName", u.nickName,
                        "profilePicture", u.profilePicture == null ? "" : u.profilePicture, "gender", u.gender,
                        "memberLevel", u.memberLevel, "income", h.income, "pkResult", h.result, "pkTime", h.time));
                if (h.result == 1) wins++;
                income += h.income;
            }
        }
        int pageNo = Math.max(c.intParam("pageNo", 1), 1);
        int size = Math.max(c.intParam("pageSize", 20), 1);
        int from = Math.min((pageNo - 1) * size, rows.size());
        return obj("pkHistoryDetails", new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size()))),
                "seasonInfo", obj("totalNumber", rows.size(), "winNumber", wins,
                        "winRate", String.valueOf(rows.isEmpty() ? 0 : wins * 100 / rows.size()), "totalIncome", income));
    }

    /** The relay's tokens for a live room's channel; the signed fields need the app's key, so they stay null. */
    private Object pkChannelToken(Call c) {
        Room r = state.roomByNo(c.intParam("channelNo", 0));
        if (r == null || r.status != 1) throw new ApiError(RoomHandlers.CODE_NO_ROOM, "room not found");
        return obj("rtcToken", null, "rtmToken", null, "rongCloudToken", null, "robotSelfRtcToken", null,
                "robotOtherRtcToken", null);
    }

    // ---- host daily task ----

    /** The room host's chests of today and its task progress. */
    private Object hostTaskInfo(Call c) {
        int roomId = c.intParam("roomId", 0);
        synchronized (state) {
            for (Room r : state.rooms) {
                if (r.roomId != roomId) continue;
                Map<String, Object> dto = taskDto(r.hostId);
                List<Object> boxes = new ArrayList<>();
                for (int level = 1; level <= (int) dto.get("curLevel"); level++) {
                    int id = chestId(r.hostId, level);
                    boxes.add(obj("boxId", id, "level", level, "openFlag", opened.contains(id) ? 1 : 0,
                            "endTime", today() + 24 * 3600_000L));
                }
                return obj("boxList", boxes, "taskInfo", dto);
            }
        }
        throw new ApiError(RoomHandlers.CODE_NO_ROOM, "room not found");
    }

    /** The host opens a chest of a level reached today: its gold goes to the host's balance. */
    private Object openBox(Call c) {
        int id = c.intParam("boxId", 0);
        synchronized (state) {
            Map<String, Object> dto = taskDto(c.userId);
            for (int level = 1; level <= (int) dto.get("curLevel"); level++) {
                if (chestId(c.userId, level) != id) continue;
                if (!opened.add(id)) throw new ApiError(CODE_NO_PK, "already opened");
                state.balance(c.userId).gold += (long) level * CHEST_GOLD;
                List<Object> items = new ArrayList<>();
                items.add(obj("giftId", 0, "giftType", 0, "num", level * CHEST_GOLD, "giftImg", "gift/gold.png",
                        "giftExpiryDate", 0));
                return items;
            }
        }
        throw new ApiError(CODE_NO_PK, "no such chest");
    }

    /** HostTaskExpDto: today's gift value, the chest level it reached, the next level's mark and the gold opened. */
    Map<String, Object> taskDto(int hostId) {
        synchronized (state) {
            long exp = 0;
            for (GiftRecord g : state.gifts) if (g.to == hostId && g.time >= today()) exp += g.value;
            int level = 0;
            while (level < TASK_LEVELS.length && exp >= TASK_LEVELS[level]) level++;
            int gold = 0;
            for (int l = 1; l <= level; l++) if (opened.contains(chestId(hostId, l))) gold += l * CHEST_GOLD;
            return obj("curExp", (int) exp, "curLevel", level,
                    "nextLevelExp", TASK_LEVELS[Math.min(level, TASK_LEVELS.length - 1)], "grantGold", gold);
        }
    }

    /** One id per host, day and level. */
    private static int chestId(int hostId, int level) {
        return (int) ((today() / 86_400_000L % 1000) * 10_000_000 + hostId * 10L + level) & 0x7fffffff;
    }

    private static long today() {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(StubServer.now());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    // ---- host broadcast missions ----

    /** DayMissionBean: each mission with the broadcasts the host has left today. */
    private Object hostMissions(Call c) {
        List<Object> missions = new ArrayList<>();
        synchronized (state) {
            for (int i = 0; i < HOST_MISSIONS.length; i++) {
                String id = (String) HOST_MISSIONS[i][0];
                int left = DAILY_BROADCASTS - progress.getOrDefault(c.userId + ":" + id + ":" + today(), 0);
                missions.add(obj("missionId", i + 1, "missionRecordId", i + 1, "missionIdentify", id,
                        "missionTitle", HOST_MISSIONS[i][1], "missionSort", i, "clickAction", 1, "missionFlag", 1,
                        "buttonName", "Go", "missionStep", 1, "currentStep", 0, "leftBroadcastCount", left,
                        "giftDetail", new ArrayList<>()));
            }
        }
        return obj("giftFlag", 0, "missionList", missions);
    }

    /** The host of the room sends a mission's broadcast: the room's members get onHostMissionBroadcast. */
    private Object sendMission(Call c) {
        String id = c.require("missionIdentify");
        Room room = null;
        int type = 0;
        synchronized (state) {
            for (Room r : state.rooms) if (r.roomId == c.intParam("roomId", 0) && r.status == 1) room = r;
            if (room == null || room.hostId != c.userId) throw new ApiError(RoomHandlers.CODE_NOT_HOST, "not your room");
            for (Object[] m : HOST_MISSIONS) if (m[0].equals(id)) type = (int) m[2];
            if (type == 0) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such mission");
            String key = c.userId + ":" + id + ":" + today();
            if (progress.getOrDefault(key, 0) >= DAILY_BROADCASTS) throw new ApiError(CODE_NO_PK, "no broadcasts left today");
            progress.merge(key, 1, Integer::sum);
        }
        String channel = String.valueOf(room.roomNo);
        server.pushToChannel(channel, StubServer.GSON.toJson(obj("channel", channel, "method", "onHostMissionBroadcast",
                "data", obj("broadcastDto", obj("broadcastType", type)))));
        return null;
    }

    // ---- play entries ----

    int addPlay(int jumpType, String jumpUrl) {
        synchronized (state) {
            for (Map<String, Object> p : plays) {
                if (p.get("jumpType").equals(jumpType) && p.get("jumpUrl").equals(jumpUrl)) return (Integer) p.get("roomLivePlayId");
            }
            int id = plays.size() + 1;
            plays.add(obj("roomLivePlayId", id, "iconUrl", "play/" + id + ".png", "jumpUrl", jumpUrl, "jumpType", jumpType));
            return id;
        }
    }

    /** The entries of the rooms' play menu. */
    List<Object> plays() {
        synchronized (state) {
            return new ArrayList<>(plays);
        }
    }

    // ---- watch tasks ----

    /** WatchOpenConfigBean: the watch mission and the two-hour open-live mission, with their rewards. */
    private Object watchConfig() {
        synchronized (state) {
            List<Object> gifts = new ArrayList<>();
            gifts.add(obj("giftImg", "gift/" + watchGift + ".png", "giftName", watchGift, "num", watchGiftNum));
            List<Object> watch = new ArrayList<>();
            watch.add(obj("missionIdentify", "DAY_WATCH_LIVE_MINUTES", "missionMinute", watchMinutes,
                    "singleMissionMin", watchMinutes, "giftList", gifts));
            List<Object> open = new ArrayList<>();
            open.add(obj("missionIdentify", "DAY_OPEN_LIVE_TWO_HOURS", "missionMinute", 120, "singleMissionMin", 30,
                    "giftList", gifts));
            return obj("openMissionConfigs", open, "watchMissionConfigs", watch);
        }
    }

    /** Counts the member's report of a mission for today. */
    private Object missionProgress(Call c) {
        String key = c.userId + ":" + c.require("missionIdentify") + ":" + today();
        synchronized (state) {
            progress.merge(key, 1, Integer::sum);
        }
        return null;
    }

    /** Whether the host's room is in a PK now (its punishment time included). */
    boolean inPk(int hostId) {
        synchronized (state) {
            Pk p = pk(hostId);
            settle(p, StubServer.now());
            return p.status == PKING;
        }
    }

    /** The host's opponent while its PK runs (its punishment time included), else 0. */
    int opponent(int hostId) {
        synchronized (state) {
            Pk p = pk(hostId);
            settle(p, StubServer.now());
            return p.status == PKING ? p.opponent : 0;
        }
    }

    // ---- shared ----

    private Pk pk(int hostId) {
        return pks.computeIfAbsent(hostId, Pk::new);
    }

    /** A match expires, a PK whose punishment is over (or whose host left) is scored. */
    private void settle(Pk p, long now) {
        if (p.status == MATCHING && now >= p.matchExpire) p.status = IDLE;
        if (p.status == MATCHING && state.roomOf(p.hostId) == null) p.status = IDLE;
        if (p.status != MATCHED && p.status != PKING) return;
        boolean gone = state.roomOf(p.hostId) == null || state.roomOf(p.opponent) == null;
        if (p.status == MATCHED && gone) {
            p.status = IDLE;
            pk(p.opponent).status = IDLE;
        } else if (p.status == PKING && (gone || now >= p.punishEnd)) {
            if (gone) p.pkEnd = pk(p.opponent).pkEnd = Math.min(p.pkEnd, now);
            finish(p);
        }
    }

    /** Both sides are scored into the history and go idle. */
    private void finish(Pk p) {
        Pk other = pk(p.opponent);
        for (Pk side : new Pk[] {p, other}) {
            History h = new History();
            h.id = history.size() + 1;
            h.hostId = side.hostId;
            h.opponent = side.opponent;
            h.income = income(side);
            long theirs = income(pk(side.opponent));
            h.result = h.income == theirs ? 0 : h.income > theirs ? 1 : 2;
            h.time = side.pkStart;
            history.add(h);
        }
        p.status = other.status = IDLE;
    }

    /** A gift reached this host: while its PK runs, both rooms get onPKGift with the host's PK income and the pair's total. */
    void pkGift(int hostId) {
        List<Room> rooms = new ArrayList<>();
        Map<String, Object> user;
        synchronized (state) {
            Pk p = pk(hostId);
            long now = StubServer.now();
            settle(p, now);
            if (p.status != PKING || now >= p.pkEnd) return;
            long mine = income(p);
            Room here = state.roomOf(hostId);
            rooms.add(here);
            rooms.add(state.roomOf(p.opponent));
            user = obj("id", hostId, "roomNo", here.roomNo, "income", mine, "totalPkIncome", mine + income(pk(p.opponent)),
                    "isCrit", 0);
        }
        for (Room r : rooms) {
            String channel = String.valueOf(r.roomNo);
            server.pushToChannel(channel, StubServer.GSON.toJson(obj("channel", channel, "method", "onPKGift",
                    "data", obj("user", user))));
        }
    }

    /** Gifts the host got while the PK ran. */
    private long income(Pk p) {
        long sum = 0;
        for (GiftRecord g : state.gifts) if (g.to == p.hostId && g.time >= p.pkStart && g.time < p.pkEnd) sum += g.value;
        return sum;
    }

    private Map<String, Object> info(Pk p, long now) {
        settle(p, now);
        Map<String, Object> m = obj("pkStatus", p.status, "matchStartTime", p.matchStart, "matchExpireTime", p.matchExpire);
        if (p.status != MATCHED && p.status != PKING) return m;
        User u = state.user(p.opponent);
        Room theirs = state.roomOf(p.opponent);
        long mine = income(p);
        long total = mine + income(pk(p.opponent));
        long other = total - mine;
        int isWin = p.status != PKING || now < p.pkEnd ? 0 : mine == other ? 3 : mine > other ? 1 : 2;
        m.putAll(obj("roomId", theirs.roomId, "roomNo", theirs.roomNo, "memberId", p.opponent,
                "nickName", u.nickName, "profilePicture", u.profilePicture, "memberLevel", u.memberLevel,
                "gender", u.gender, "pkStartTime", p.pkStart, "pkEndTime", p.pkEnd, "punishEndTime", p.punishEnd,
                "pkIncome", mine, "totalPkIncome", total, "isWin", isWin));
        return m;
    }
}
