// Stand-in for the app's backend (for tests and local runs): the gift catalogue, giving gifts from
// the balance or the backpack, and the room games (wheel, smash egg, crazy car), answered from
// StubState. A gift moves its value from the sender's diamonds to the receiver's gold; the room
// learns of it by an onSendGift channel message. Game draws use a random source a test may seed.
package com.velmenia.live.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmenia.live.stubserver.StubServer.ApiError;
import com.velmenia.live.stubserver.StubServer.Call;
import com.velmenia.live.stubserver.StubState.GiftRecord;
import com.velmenia.live.stubserver.StubState.Room;
import com.velmenia.live.stubserver.StubState.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.velmenia.live.stubserver.AccountHandlers.obj;

/** Registers the gift, backpack and game endpoints. Field names follow GiftListBean, GameRewardBeen, … */
final class GiftGameHandlers {

    /** One gift of the catalogue; fans gifts are listed with modelType 1. */
    static final class Gift {
        int id;
        String name;
        int price;
        int sendType;
        boolean fans;
        /** 1: a full-screen gift, with an animation file (srcUrl). */
        int giftType;
    }

    /** A room game: what a draw costs and the gifts it can give, one slot each. */
    static final class Game {
        int price;
        final List<Integer> prizes = new ArrayList<>();
    }

    /** A crazy-car car: the bet on it comes back multiple times when it is drawn. */
    static final class Car {
        int id;
        int multiple;
        boolean lucky;
    }

    /** A way to join a fans club: its price in diamonds, the days it lasts and the gift that comes with it. */
    static final class BrandDef {
        String dUuid;
        int days;
        int price;
        int giftId;
    }

    /** A fans brand bag: a member of at least limitLevel buys it for price diamonds, at most maxBuys times; it gives giftId. */
    static final class BagDef {
        String bagDefUuid;
        int limitLevel;
        int price;
        int giftId;
        int maxBuys;
    }

    private final StubServer server;
    private final StubState state;
    final Map<Integer, Gift> catalogue = new LinkedHashMap<>();
    /** Each member's backpack: giftId → count. */
    final Map<Integer, Map<Integer, Integer>> bags = new HashMap<>();
    final Map<Integer, Game> games = new HashMap<>();
    final List<Car> cars = new ArrayList<>();
    final List<BrandDef> brandDefs = new ArrayList<>();
    final List<BagDef> bagDefs = new ArrayList<>();
    /** Bags bought: "fbUuid/bagDefUuid" → count. */
    final Map<String, Integer> bagsBought = new HashMap<>();
    Random random = new Random();

    private GiftGameHandlers(StubServer server, StubState state) {
        this.server = server;
        this.state = state;
    }

    static GiftGameHandlers register(StubServer server, StubState state) {
        GiftGameHandlers h = new GiftGameHandlers(server, state);
        server.route("gift/list", false, h::list);
        server.route("gift/give", false, c -> h.give(c, false));
        server.route("memberBag/bagDetail", false, h::bag);
        server.route("gift/guidedGiftInfo", false, c -> h.guidedGift());
        server.route("charge/getDayChargeActivityInfo", false, c -> h.dayCharge());
        server.route("memberBag/sendGift", false, c -> h.give(c, true));
        server.route("gift/giveGiftToMemberList", false, c -> h.giveToList(c, c.require("giveGiftToMemberListReqDto"), false));
        server.route("memberBag/sendGiftToMemberList", false, c -> h.giveToList(c, c.require("reqDtoStr"), true));
        server.route("game/gameApi/getRoomGameInfo", false, h::gameInfo);
        server.route("game/gameApi/roomGameDrawRequest", false, h::draw);
        server.route("game/gameApi/getCrazyCarItemList", false, c -> h.carList());
        server.route("game/gameApi/playCrazyCar", false, h::playCar);
        server.route("fansClub/fans/brandPriceList", false, c -> h.brandDefs());
        server.route("luckBox/getLuckBoxCurrentNew", false, c -> h.luckBox());
        server.route("fansClub/fans/buyBrand", false, h::buyBrand);
        server.route("fansClub/fans/fansTop", true, h::fansTop);
        server.route("fansClub/fans/setClub", false, h::setClub);
        server.route("fansClub/fans/doneTask", false, h::doneTask);
        server.route("fansClub/fans/brandDetail", false, h::brandDetail);
        server.route("fansClub/fans/fansBrandList", false, h::brandList);
        server.route("fansClub/fans/fansClubFlush", false, h::flushClub);
        server.route("fansClub/fans/brandBagList", false, h::brandBags);
        server.route("fansClub/fans/buyBrandBag", false, h::buyBrandBag);
        server.route("fansClub/fans/retrieveFansBrand", false, h::retrieveBrand);
        return h;
    }

    // ---- gifts ----

    private Object list(Call c) {
        boolean fans = "1".equals(c.param("modelType"));
        List<Object> out = new ArrayList<>();
        synchronized (state) {
            for (Gift g : catalogue.values()) if (g.fans == fans) out.add(bean(g, 1));
        }
        return out;
    }

    /** The gift a new viewer is guided to send: the cheapest of the catalogue (the first of equals). */
    private Object guidedGift() {
        synchronized (state) {
            Gift best = null;
            for (Gift g : catalogue.values()) if (!g.fans && (best == null || g.price < best.price)) best = g;
            if (best == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no gifts");
            return bean(best, 1);
        }
    }

    /** The daily recharge offer: a first charge of the day (1 USD) brings the two cheapest gifts. */
    private Object dayCharge() {
        List<Gift> gifts;
        synchronized (state) {
            gifts = new ArrayList<>(catalogue.values());
        }
        gifts.sort((a, b) -> Integer.compare(a.price, b.price));
        List<Object> rewards = new ArrayList<>();
        for (Gift g : gifts.subList(0, Math.min(2, gifts.size()))) {
            rewards.add(obj("giftImg", "gift/" + g.id + ".png", "giftName", g.name, "num", 1));
        }
        return obj("openFlag", rewards.size() == 2 ? 1 : 0, "rewardFlag", 0, "rewardUsd", 1, "rewardList", rewards);
    }

    private Object bag(Call c) {
        List<Object> out = new ArrayList<>();
        synchronized (state) {
            for (Map.Entry<Integer, Integer> e : bagOf(c.userId).entrySet()) {
                Map<String, Object> b = bean(catalogue.get(e.getKey()), 1);
                b.put("count", e.getValue());
                b.put("relationType", "1");
                out.add(b);
            }
        }
        return out;
    }

    /** amount gifts to receiveMemberId in roomNo, paid from the diamonds or taken from the backpack. */
    private Object give(Call c, boolean fromBag) {
        int amount = c.intParam("amount", 0);
        int to = c.intParam("receiveMemberId", 0);
        Room r = state.roomByNo(c.intParam("roomNo", 0));
        if (amount < 1 || r == null || state.user(to) == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "bad gift");
        Map<String, Object> gift;
        Map<String, Object> balance;
        synchronized (state) {
            Gift g = catalogue.get(c.intParam("giftId", 0));
            if (g == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such gift");
            StubState.Balance mine = state.balance(c.userId);
            long value = (long) g.price * amount;
            if (fromBag) {
                Map<Integer, Integer> bag = bagOf(c.userId);
                int left = bag.getOrDefault(g.id, 0) - amount;
                if (left < 0) throw new ApiError(StubServer.CODE_BAD_PARAM, "not so many in the backpack");
                if (left == 0) bag.remove(g.id);
                else bag.put(g.id, left);
            } else {
                if (mine.diamonds < value) throw new ApiError(RoomHandlers.CODE_NO_BALANCE, "not enough diamonds");
                mine.diamonds -= value;
            }
            state.balance(to).gold += value;
            GiftRecord rec = new GiftRecord();
            rec.from = c.userId;
            rec.to = to;
            rec.roomNo = r.roomNo;
            rec.value = value;
            rec.time = StubServer.now();
            state.gifts.add(rec);
            gift = bean(g, amount);
            balance = obj("memberId", c.userId, "diamondNum", mine.diamonds, "goldBeanNum", mine.gold, "msgInfo", null);
        }
        send(r, "onSendGift", obj("gift", gift, "user", member(c.userId)));
        server.pk.pkGift(to);
        boxEndsAfter(StubServer.now());
        return balance;
    }

    // ---- wheel (5) and smash egg (6) ----

    private Object gameInfo(Call c) {
        synchronized (state) {
            Game game = game(c);
            List<Object> slots = new ArrayList<>();
            for (int i = 0; i < game.prizes.size(); i++) {
                Gift g = catalogue.get(game.prizes.get(i));
                slots.add(obj("position", i, "rewardCount", 1, "rewardId", g.id, "rewardName", g.name,
                        "rewardPrice", g.price, "rewardurl", "gift/" + g.id + ".png"));
            }
            return obj("drawConsumption", game.price, "version", 1, "gameRewardNameInfoDto", slots);
        }
    }

    /** Charges the draw's price and puts the drawn gift in the caller's backpack. */
    private Object draw(Call c) {
        synchronized (state) {
            Game game = game(c);
            if (state.roomByNo(c.intParam("roomNo", 0)) == null) throw new ApiError(RoomHandlers.CODE_NO_ROOM, "room not found");
            StubState.Balance b = state.balance(c.userId);
            if (b.diamonds < game.price) throw new ApiError(RoomHandlers.CODE_NO_BALANCE, "not enough diamonds");
            b.diamonds -= game.price;
            int position = random.nextInt(game.prizes.size());
            Gift g = catalogue.get(game.prizes.get(position));
            bagOf(c.userId).merge(g.id, 1, Integer::sum);
            return obj("amount", 1, "imgUrl", "gift/" + g.id + ".png", "name", g.name, "position", position,
                    "result", "1", "resultDetail", g.name + "*1");
        }
    }

    private Game game(Call c) {
        Game game = games.get(c.intParam("gameType", 0));
        if (game == null || game.prizes.isEmpty()) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such game");
        return game;
    }

    // ---- crazy car ----

    private Object carList() {
        List<Object> out = new ArrayList<>();
        synchronized (state) {
            for (Car car : cars) {
                out.add(obj("itemId", car.id, "multiple", car.multiple, "carImg", "car/" + car.id + ".png",
                        "isLucky", car.lucky ? 1 : 0));
            }
        }
        return out;
    }

    /**
     * Charges the bets (itemList: [{itemId, buyAmount}]), draws one car and pays the bet on it
     * times its multiple. winItems holds the drawn car with the caller's bet on it (0 if none).
     */
    private Object playCar(Call c) {
        JsonElement items = JsonParser.parseString(c.require("itemList"));
        JsonArray bets = items.isJsonArray() ? items.getAsJsonArray() : new JsonArray();
        synchronized (state) {
            if (cars.isEmpty()) throw new ApiError(StubServer.CODE_BAD_PARAM, "no cars");
            Map<Integer, Integer> byCar = new HashMap<>();
            long total = 0;
            for (JsonElement e : bets) {
                JsonObject bet = e.getAsJsonObject();
                int amount = bet.get("buyAmount").getAsInt();
                if (amount < 1) throw new ApiError(StubServer.CODE_BAD_PARAM, "bad bet");
                byCar.merge(bet.get("itemId").getAsInt(), amount, Integer::sum);
                total += amount;
            }
            StubState.Balance b = state.balance(c.userId);
            if (total == 0) throw new ApiError(StubServer.CODE_BAD_PARAM, "no bet");
            if (b.diamonds < total) throw new ApiError(RoomHandlers.CODE_NO_BALANCE, "not enough diamonds");
            b.diamonds -= total;
            Car won = cars.get(random.nextInt(cars.size()));
            int bet = byCar.getOrDefault(won.id, 0);
            b.diamonds += (long) bet * won.multiple;
            List<Object> win = new ArrayList<>();
            win.add(obj("itemId", won.id, "buyAmount", bet, "multiple", won.multiple, "winAmount", bet * won.multiple,
                    "winFlag", bet > 0 ? 1 : 0));
            return obj("winLuckyFlag", won.lucky ? 1 : 0, "winItems", win);
        }
    }

    // ---- treasure box ----

    /** A treasure box round lasts this long; its box holds a tenth of the gift value given during it. */
    static final long BOX_ROUND_MILLIS = 10 * 60_000L;
    long boxRoundMillis = BOX_ROUND_MILLIS;
    /** The rounds are counted from the server's start. */
    private final long boxEpoch = StubServer.now();
    /** The end times of the rounds whose box is due to open. */
    private final java.util.Set<Long> boxesDue = new java.util.HashSet<>();
    private final java.util.Timer boxTimer = new java.util.Timer("treasure-box", true);

    /** The current round's box so far, when it opens, and what half of it leaves for the next round. */
    private Object luckBox() {
        long now = StubServer.now();
        long start = now - (now - boxEpoch) % boxRoundMillis;
        long pool = 0;
        synchronized (state) {
            for (GiftRecord g : state.gifts) if (g.time >= start) pool += g.value / 10;
        }
        return obj("current", pool, "boxEndTime", start + boxRoundMillis, "nextGiftPool", pool / 2,
                "boxList", new ArrayList<>());
    }

    /** A gift at this time puts its round's box on the timer, once: it opens when the round ends. */
    private void boxEndsAfter(long time) {
        synchronized (state) {
            long start = time - (time - boxEpoch) % boxRoundMillis, end = start + boxRoundMillis;
            if (!boxesDue.add(end)) return;
            boxTimer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    openBox(start, end);
                }
            }, Math.max(0, end - StubServer.now()));
        }
    }

    /**
     * The round's box opens: one of its givers, drawn by the value each gave, wins the pool in
     * diamonds, and the rooms its gifts went to, still live, get onReceiveLuckBox.
     */
    private void openBox(long start, long end) {
        java.util.Set<Integer> roomNos = new java.util.LinkedHashSet<>();
        Map<Integer, Long> given = new LinkedHashMap<>();
        Map<String, Object> box;
        synchronized (state) {
            boxesDue.remove(end);
            long pool = 0, total = 0;
            for (GiftRecord g : state.gifts) {
                if (g.time < start || g.time >= end) continue;
                pool += g.value / 10;
                total += g.value;
                given.merge(g.from, g.value, Long::sum);
                Room r = state.roomByNo(g.roomNo);
                if (r != null && r.status == 1) roomNos.add(g.roomNo);
            }
            if (pool == 0) return;
            long ticket = (long) (random.nextDouble() * total);
            int winner = 0;
            for (Map.Entry<Integer, Long> e : given.entrySet()) {
                winner = e.getKey();
                if ((ticket -= e.getValue()) < 0) break;
            }
            state.balance(winner).diamonds += pool;
            User u = state.user(winner);
            List<Object> gifts = new ArrayList<>();
            gifts.add(obj("giftId", 0, "giftType", 0, "num", pool, "giftImg", "gift/diamond.png", "giftExpiryDate", 0));
            box = obj("nickName", u == null ? "" : u.nickName, "headImgUrl", u == null ? "" : u.profilePicture,
                    "vipLevel", u == null ? 0 : u.vipLevel, "luckLevel", 1, "winDiamond", pool, "winMemberId", winner,
                    "giftList", gifts);
        }
        for (int roomNo : roomNos) {
            String channel = String.valueOf(roomNo);
            server.pushToChannel(channel, StubServer.GSON.toJson(obj("channel", channel, "method", "onReceiveLuckBox",
                    "data", obj("boxDto", box))));
        }
    }

    /** amount gifts to each of receiveMemberIdList (an audio room's seats), from the diamonds or the backpack. */
    private Object giveToList(Call c, String json, boolean fromBag) {
        JsonObject req = JsonParser.parseString(json).getAsJsonObject();
        int amount = req.get("amount").getAsInt();
        Room r = state.roomByNo(req.get("roomNo").getAsInt());
        List<Integer> to = new ArrayList<>();
        for (JsonElement e : req.getAsJsonArray("receiveMemberIdList")) to.add(e.getAsInt());
        if (amount < 1 || r == null || to.isEmpty()) throw new ApiError(StubServer.CODE_BAD_PARAM, "bad gift");
        Map<String, Object> data;
        Map<String, Object> answer;
        synchronized (state) {
            Gift g = catalogue.get(req.get("giftId").getAsInt());
            if (g == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such gift");
            for (int id : to) if (state.user(id) == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such member");
            StubState.Balance mine = state.balance(c.userId);
            long value = (long) g.price * amount;
            if (fromBag) {
                Map<Integer, Integer> bag = bagOf(c.userId);
                int left = bag.getOrDefault(g.id, 0) - amount * to.size();
                if (left < 0) throw new ApiError(StubServer.CODE_BAD_PARAM, "not so many in the backpack");
                if (left == 0) bag.remove(g.id);
                else bag.put(g.id, left);
            } else {
                if (mine.diamonds < value * to.size()) throw new ApiError(RoomHandlers.CODE_NO_BALANCE, "not enough diamonds");
                mine.diamonds -= value * to.size();
            }
            List<Object> receivers = new ArrayList<>();
            for (int id : to) {
                state.balance(id).gold += value;
                GiftRecord rec = new GiftRecord();
                rec.from = c.userId;
                rec.to = id;
                rec.roomNo = r.roomNo;
                rec.value = value;
                rec.time = StubServer.now();
                state.gifts.add(rec);
                receivers.add(member(id));
            }
            long ownerGold = state.balance(r.hostId).gold;
            data = obj("audioGiftSentInfo", obj("roomNo", r.roomNo, "giftInfoCliDto", bean(g, amount),
                    "giveMemberInfo", member(c.userId), "receiveMemberListInfo", receivers, "roomOwnerGold", ownerGold));
            answer = obj("diamond", mine.diamonds, "roomOwnerGold", ownerGold, "encryptInfo", null);
        }
        send(r, "onGiftSent", data);
        boxEndsAfter(StubServer.now());
        return answer;
    }

    // ---- fans clubs ----

    /** The room's club as the member sees it (FansClubDto), or null while the host has opened none. */
    static Map<String, Object> fansClub(StubState state, int roomNo, int me) {
        synchronized (state) {
            String fcUuid = state.clubOf(roomNo);
            if (fcUuid == null) return null;
            StubState.Brand mine = state.brandIn(me, fcUuid);
            return obj("checkStatus", null, "dailyWatchCount", 0, "fansCount", state.clubMembers(fcUuid).size(),
                    "fbLevel", mine == null ? 0 : mine.fbLevel, "fbName", state.clubNames.getOrDefault(fcUuid, ""),
                    "fbStatus", mine == null ? 0 : mine.lost ? 2 : 1, "fbUuid", mine == null ? null : mine.fbUuid, "fcUuid", fcUuid,
                    "lastUpdateTime", "", "tops", new ArrayList<>());
        }
    }

    private Object brandDefs() {
        List<Object> out = new ArrayList<>();
        synchronized (state) {
            for (BrandDef d : brandDefs) {
                Gift g = catalogue.get(d.giftId);
                out.add(obj("addTime", String.valueOf(d.days), "defPrice", String.valueOf(d.price), "dUuid", d.dUuid,
                        "giftId", g.id, "giftImgUrl", "gift/" + g.id + ".png", "giftName", g.name, "giveAmount", 1,
                        "recommend", out.isEmpty() ? 1 : 0));
            }
        }
        return out;
    }

    /** Joins the club fcUuid the way dUuid offers: charges its price, gives the brand and the gift. */
    private Object buyBrand(Call c) {
        String fcUuid = c.require("fcUuid");
        synchronized (state) {
            BrandDef def = null;
            for (BrandDef d : brandDefs) if (d.dUuid.equals(c.param("dUuid"))) def = d;
            Room room = null;
            for (Room r : state.rooms) if (fcUuid.equals(state.clubOf(r.roomNo))) room = r;
            if (def == null || room == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such club or price");
            StubState.Balance b = state.balance(c.userId);
            if (b.diamonds < def.price) throw new ApiError(RoomHandlers.CODE_NO_BALANCE, "not enough diamonds");
            b.diamonds -= def.price;
            bagOf(c.userId).merge(def.giftId, 1, Integer::sum);
            StubState.Brand brand = state.brandIn(c.userId, fcUuid);
            if (brand == null) brand = state.addBrand(c.userId, room.roomNo, state.clubNames.get(fcUuid), 1, 0);
            return obj("fbLevel", brand.fbLevel, "fbLevelValue", 100, "fbName", brand.fbName, "fbStatus", brand.lost ? 2 : 1,
                    "fbUuid", brand.fbUuid, "fcUuid", brand.fcUuid, "intimacy", 0, "lastLevel", 0, "lastLevelValue", 0,
                    "roomNo", room.roomNo, "todayIntimacy", 0, "todayMax", 100, "tasks", new ArrayList<>());
        }
    }

    /** Intimacy a done fans task gives, and the most a brand gains in a day. */
    static final int TASK_INTIMACY = 10;
    static final int DAY_MAX_INTIMACY = 100;

    /** A fans task (dailyInteraction, dailyWatch) done: the brand gains intimacy, up to the day's most; 100 a level. */
    private Object doneTask(Call c) {
        c.require("taskTag");
        synchronized (state) {
            StubState.Brand b = state.brand(c.userId, c.require("fbUuid"));
            if (b == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such brand");
            int gain = Math.min(TASK_INTIMACY, DAY_MAX_INTIMACY - b.todayIntimacy);
            b.todayIntimacy += gain;
            b.intimacy += gain;
            b.fbLevel = 1 + b.intimacy / 100;
            return null;
        }
    }

    /** A lost brand comes back for the diamonds the request names (4005 when too few). */
    private Object retrieveBrand(Call c) {
        synchronized (state) {
            StubState.Brand b = myBrand(c);
            if (!b.lost) throw new ApiError(StubServer.CODE_BAD_PARAM, "brand not lost");
            long price = Long.parseLong(c.require("retrievePrice"));
            StubState.Balance mine = state.balance(c.userId);
            if (mine.diamonds < price) throw new ApiError(RoomHandlers.CODE_NO_BALANCE, "not enough diamonds");
            mine.diamonds -= price;
            b.lost = false;
            return null;
        }
    }

    private StubState.Brand myBrand(Call c) {
        StubState.Brand b = state.brand(c.userId, c.require("fbUuid"));
        if (b == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such brand");
        return b;
    }

    /** The caller's brand: its level, intimacy and the next level's threshold (100 a level). */
    private Object brandDetail(Call c) {
        synchronized (state) {
            StubState.Brand b = myBrand(c);
            return obj("fbLevel", b.fbLevel, "fbLevelValue", 100 * b.fbLevel, "fbName", b.fbName, "fbStatus", b.lost ? 2 : 1,
                    "fbUuid", b.fbUuid, "fcUuid", b.fcUuid, "intimacy", b.intimacy, "lastLevel", b.fbLevel - 1,
                    "lastLevelValue", 100 * (b.fbLevel - 1), "roomNo", b.roomNo, "todayIntimacy", b.todayIntimacy,
                    "todayMax", DAY_MAX_INTIMACY, "tasks", new ArrayList<>());
        }
    }

    /** The brand bags with what is left to buy for this brand. */
    private Object brandBags(Call c) {
        synchronized (state) {
            StubState.Brand b = myBrand(c);
            List<Object> out = new ArrayList<>();
            for (BagDef d : bagDefs) {
                int left = d.maxBuys - bagsBought.getOrDefault(b.fbUuid + "/" + d.bagDefUuid, 0);
                out.add(obj("bagDefUuid", d.bagDefUuid, "canBug", left > 0 && b.fbLevel >= d.limitLevel,
                        "limitLevel", d.limitLevel, "realPrice", String.valueOf(d.price), "sellingPrice", d.price,
                        "surplusBuyCount", left));
            }
            return obj("bagDef", out, "expireTime", 0, "mustRenew", false);
        }
    }

    /** Buys a brand bag: charges its price and puts its gift in the backpack. */
    private Object buyBrandBag(Call c) {
        synchronized (state) {
            StubState.Brand b = myBrand(c);
            BagDef def = null;
            for (BagDef d : bagDefs) if (d.bagDefUuid.equals(c.param("bagDefUuid"))) def = d;
            if (def == null) throw new ApiError(StubServer.CODE_BAD_PARAM, "no such bag");
            String key = b.fbUuid + "/" + def.bagDefUuid;
            if (b.fbLevel < def.limitLevel || bagsBought.getOrDefault(key, 0) >= def.maxBuys) {
                throw new ApiError(StubServer.CODE_BAD_PARAM, "this bag can't be bought");
            }
            StubState.Balance bal = state.balance(c.userId);
            if (bal.diamonds < def.price) throw new ApiError(RoomHandlers.CODE_NO_BALANCE, "not enough diamonds");
            bal.diamonds -= def.price;
            bagsBought.merge(key, 1, Integer::sum);
            bagOf(c.userId).merge(def.giftId, 1, Integer::sum);
            return null;
        }
    }

    private Map<String, Object> ownerRow(StubState.Brand b) {
        Room r = state.roomByNo(b.roomNo);
        User owner = r == null ? null : state.user(r.hostId);
        return obj("fbLevel", b.fbLevel, "fbLevelValue", 100 * b.fbLevel, "fbName", b.fbName, "fbStatus", b.lost ? 2 : 1,
                "fbUuid", b.fbUuid, "fcUuid", b.fcUuid, "intimacy", b.intimacy, "roomNo", b.roomNo,
                "ownerId", owner == null ? 0 : owner.id, "nickName", owner == null ? "" : owner.nickName,
                "profilePicture", owner == null ? "" : owner.profilePicture);
    }

    /** The caller's brands: the one of roomNo's club first (fansBrandDto), the others a page of 10 at a time. */
    private Object brandList(Call c) {
        int roomNo = c.intParam("roomNo", 0);
        int page = Math.max(c.intParam("page", 1), 1);
        synchronized (state) {
            Map<String, Object> here = null;
            List<Object> others = new ArrayList<>();
            for (StubState.Brand b : state.brandsOf(c.userId)) {
                if (b.roomNo == roomNo) here = ownerRow(b);
                else others.add(ownerRow(b));
            }
            int from = Math.min((page - 1) * 10, others.size());
            return obj("fansBrandDto", here, "brandDtos", new ArrayList<>(others.subList(from, Math.min(from + 10, others.size()))));
        }
    }

    /** The host's club: members joined today and in the last seven days, and the top ten by intimacy. */
    private Object flushClub(Call c) {
        int roomNo = c.intParam("roomNo", 0);
        synchronized (state) {
            Room r = state.roomByNo(roomNo);
            String fcUuid = state.clubOf(roomNo);
            if (r == null || r.hostId != c.userId || fcUuid == null) throw new ApiError(RoomHandlers.CODE_NOT_HOST, "not your club");
            long now = StubServer.now();
            long day = 24L * 3600 * 1000;
            int daily = 0;
            int weekly = 0;
            for (int id : state.clubMembers(fcUuid)) {
                long age = now - state.brandIn(id, fcUuid).addTime;
                if (age < day) daily++;
                if (age < 7 * day) weekly++;
            }
            Call top = new Call("fansTop", new HashMap<>(Map.of("fcUuid", fcUuid, "limit", "10")), c.userId);
            return obj("addDaily", daily, "addWeekly", weekly, "tops", ((Map<?, ?>) fansTop(top)).get("tops"));
        }
    }

    /** The host names its room's club: opens it (empty fcUuid) or renames its own. */
    private Object setClub(Call c) {
        String name = c.require("fbName");
        synchronized (state) {
            int roomNo = state.user(c.userId).roomNo;
            String mine = state.clubOf(roomNo);
            if (!c.param("fcUuid").isEmpty() && !c.param("fcUuid").equals(mine)) throw new ApiError(RoomHandlers.CODE_NOT_HOST, "not your club");
            state.openClub(roomNo, name);
            return null;
        }
    }

    /** The club's members by intimacy, highest first, a page (page from 1, limit) at a time; selfTopDto the caller's row. */
    private Object fansTop(Call c) {
        String fcUuid = c.require("fcUuid");
        int limit = Math.max(c.intParam("limit", 10), 1);
        int page = Math.max(c.intParam("page", 1), 1);
        synchronized (state) {
            List<StubState.Brand> brands = new ArrayList<>();
            for (int id : state.clubMembers(fcUuid)) brands.add(state.brandIn(id, fcUuid));
            List<Integer> ids = state.clubMembers(fcUuid);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                StubState.Brand b = brands.get(i);
                User u = state.user(ids.get(i));
                rows.add(obj("addTime", "", "memberId", u.id, "nickName", u.nickName, "headframeUrl", null,
                        "profilePicture", u.profilePicture == null ? "" : u.profilePicture, "memberLevel", u.memberLevel,
                        "gender", u.gender, "rank", 0, "vipLevel", u.vipLevel, "fansBrandDto", obj("fbLevel", b.fbLevel,
                        "fbLevelValue", 100 * b.fbLevel, "fbName", b.fbName, "fbStatus", b.lost ? 2 : 1, "fbUuid", b.fbUuid,
                        "fcUuid", b.fcUuid, "intimacy", b.intimacy, "lastLevel", 0, "lastLevelValue", 0, "roomNo", b.roomNo)));
            }
            rows.sort((a, b) -> Integer.compare((int) ((Map<?, ?>) b.get("fansBrandDto")).get("intimacy"),
                    (int) ((Map<?, ?>) a.get("fansBrandDto")).get("intimacy")));
            Map<String, Object> self = null;
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).put("rank", i + 1);
                if (c.userId != null && c.userId.equals(rows.get(i).get("memberId"))) self = rows.get(i);
            }
            int from = Math.min((page - 1) * limit, rows.size());
            return obj("selfTopDto", self, "tops", new ArrayList<>(rows.subList(from, Math.min(from + limit, rows.size()))));
        }
    }

    // ---- shared ----

    Map<Integer, Integer> bagOf(int userId) {
        return bags.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private Map<String, Object> bean(Gift g, int amount) {
        return obj("id", g.id, "giftPrice", g.price, "giftImgUrl", server.baseUrl() + "gift/" + g.id + ".png", "giftName", g.name,
                "count", 0, "giveAmount", amount, "giftType", g.giftType, "sendType", g.sendType,
                "srcUrl", g.giftType == 1 ? "anim/" + g.id + ".json" : null);
    }

    private Map<String, Object> member(int userId) {
        User u = state.user(userId);
        return obj("id", userId, "memberId", userId, "nickName", u == null ? "" : u.nickName,
                "profilePicture", u == null ? "" : u.profilePicture);
    }

    private void send(Room r, String method, Map<String, Object> data) {
        String channel = String.valueOf(r.roomNo);
        server.pushToChannel(channel, StubServer.GSON.toJson(obj("channel", channel, "method", method, "data", data)));
    }
}
