/*
 * Builds the parameter sets for the app's server API calls and turns each one into an ApiRequest.
 * Most builders start from buildBaseParams, which puts the session id and token read from
 * SharedPrefsUtil. They then add endpoint keys, converting numbers to decimal strings and leaving
 * out optional keys when a sentinel or empty value is passed, and finish with build(). Three
 * methods return the unbuilt RequestParams.Builder so the caller can add more keys, and a few
 * start from a bare builder that carries no id or token. ApiParams has no fields, so the shared
 * instance in Holder keeps no state between calls.
 */
package live;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.live.ApiRequest;
import app.live.AppConfig;
import app.live.AppContextProvider;
import app.live.DeviceUtils;
import app.live.AppLogger;
import app.live.PasswordEncoder;
import app.live.RequestParams;
import app.live.SharedPrefsUtil;
import app.live.StringUtils;
import app.live.VersionUtils;
import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.EditUserImageBean;

import java.util.List;
import app.live.AnalyticsConstants;

/**
 * 接口参数
 */
public class ApiParams {

    /**
     * Returns Holder.INSTANCE. ApiParams has no fields, so each call on it builds a fresh request
     * from the arguments and the stored session.
     */
    public static ApiParams getInstance() {
        return ApiParams.Holder.get();
    }

    /**
     * fbUuid and retrievePrice are sent as received, after the id and token from buildBaseParams.
     */
    public ApiRequest requestRetrievePrice(String fbUuid, String retrievePrice) {
        RequestParams.Builder p = buildBaseParams();
        p.put("fbUuid", fbUuid);
        p.put("retrievePrice", retrievePrice);
        return p.build();
    }

    /**
     * Only exchangeId is added to the base id and token.
     */
    public ApiRequest requestExchange(String exchangeId) {
        String android_id = Settings.Secure.getString(AppContextProvider.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        RequestParams.Builder p = buildBaseParams();
        p.put("exchangeId", exchangeId);
        return p.build();
    }

    /**
     * pageSize is inserted before pageNo. requestPageNoFirst sends the same two keys in the
     * opposite insertion order.
     */
    public ApiRequest requestPageSizeFirst(String pageSize, String pageNo) {
        RequestParams.Builder p = buildBaseParams();
        p.put("pageSize", pageSize);
        p.put("pageNo", pageNo);
        return p.build();
    }

    public ApiRequest requestPageNoFirst(String pageNo, String pageSize) {
        RequestParams.Builder p = buildBaseParams();
        p.put("pageNo", pageNo);
        p.put("pageSize", pageSize);
        return p.build();
    }

    public ApiRequest requestRoomMember(String roomNo, String memberId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomNo", roomNo);
        p.put("memberId", memberId);
        return p.build();
    }

    /**
     * Sends the same roomId and roomNo keys as requestRoomNumber and requestRoomIdNo.
     */
    public ApiRequest requestRoomById(String roomId, String roomNo) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomId", roomId);
        p.put("roomNo", roomNo);
        return p.build();
    }

    /**
     * Both values are put as received. Unlike the login and register builders, this method does
     * not pass them through PasswordEncoder.encode.
     */
    public ApiRequest requestPayPassword(String payPassword, String payPasswordReview) {
        RequestParams.Builder p = buildBaseParams();
        p.put("payPassword", payPassword);
        p.put("payPasswordReview", payPasswordReview);
        return p.build();
    }

    public ApiRequest requestApplyMember(String roomId, String applyMemberId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomId", roomId);
        p.put("applyMemberId", applyMemberId);
        return p.build();
    }

    /**
     * Shared starting point for authenticated requests. getUidAndToken is called twice, and index
     * 0 becomes id while index 1 becomes token. The values are read at call time, so each request
     * carries the session stored when it is assembled. The builder is returned unbuilt so callers
     * can keep adding keys. Builders that start from new RequestParams.Builder() instead send no
     * id or token.
     */
    public RequestParams.Builder buildBaseParams() {
        RequestParams.Builder p = new RequestParams.Builder();
        p.put("id", SharedPrefsUtil.getInstance().getUidAndToken()[0]);
        p.put("token", SharedPrefsUtil.getInstance().getUidAndToken()[1]);
        return p;
    }

    /**
     * pageSize is fixed at "10". For example, pageNo "3" gives pageNo "3" and pageSize "10".
     */
    public ApiRequest requestPageNo(String pageNo) {
        RequestParams.Builder p = buildBaseParams();
        p.put("pageNo", pageNo);
        p.put("pageSize", "10");
        return p.build();
    }

    /**
     * Builds the same roomNo and memberId request as requestRoomMember.
     */
    public ApiRequest requestRoomMemberById(String roomNo, String memberId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomNo", roomNo);
        p.put("memberId", memberId);
        return p.build();
    }

    /**
     * The caller's password is replaced by the PasswordEncoder.encode result before it is added.
     * deviceNo comes from DeviceUtils with the application context. loginType "1" separates this
     * login from requestCodeLogin, which sends "2".
     */
    public ApiRequest requestLogin(String phone, String password) {
        password = PasswordEncoder.encode(password);
        RequestParams.Builder p = buildBaseParams();
        p.put("phone", phone);
        p.put("password", password);
        p.put("deviceNo", DeviceUtils.getDeviceId(AppContextProvider.get())); /* 设备号 */
        p.put("loginType", "1");
        return p.build();
    }

    public ApiRequest requestRoomDetail(String roomId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomId", roomId);
        return p.build();
    }

    /**
     * Registration sends the encoded password, the phone and verification code, and the deviceNo.
     * country and gaid come from shared state rather than from the arguments.
     */
    public ApiRequest requestRegister(String phone, String password, String code) {
        password = PasswordEncoder.encode(password);
        RequestParams.Builder p = buildBaseParams();
        p.put("phone", phone);
        p.put("code", code);
        // country is the language of AppConfig's current country, not a caller value.
        p.put("country", AppConfig.getInstance().getCurrentCountry().getLanguage());
        p.put("password", password);
        p.put("deviceNo", DeviceUtils.getDeviceId(AppContextProvider.get())); /* 设备号 */
        // accountBuyFlag is "0" when SharedPrefsUtil reports an organic install and "1" otherwise.
        if (SharedPrefsUtil.getInstance().getIsOrganic()) {
            p.put("accountBuyFlag", "0");
        } else {
            p.put("accountBuyFlag", "1");
        }
        // gaid is read from the static AnalyticsConstants.gaid field each time a request is built.
        p.put("gaid", AnalyticsConstants.gaid);
        return p.build();
    }

    /**
     * searchType travels as roomTypeId and hotLabelType as roomType. The int pageSize and
     * pageIndex become decimal strings, with pageIndex sent under pageNo.
     */
    public ApiRequest requestRoomList(String memberId, String searchType, String hotLabelType,
                                      int pageSize, int pageIndex, String country, int hotLabelId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("memberId", memberId);
        p.put("roomTypeId", searchType);
        p.put("roomType", hotLabelType);
        p.put("pageSize", String.valueOf(pageSize));
        p.put("pageNo", String.valueOf(pageIndex));
        p.put("country", country);
        // -1 means no label, and roomLabelId is then left out. For example, hotLabelId 7 adds
        // roomLabelId "7".
        if (hotLabelId != -1) {
            p.put("roomLabelId", "" + hotLabelId);
        }
        return p.build();
    }

    /**
     * pageSize is fixed at "20" here, unlike the "10" used by requestPageNo.
     */
    public ApiRequest requestPageByType(String type, String pageNo) {
        RequestParams.Builder p = buildBaseParams();
        p.put("pageNo", pageNo);
        p.put("type", type);
        p.put("pageSize", "20");
        return p.build();
    }

    public ApiRequest requestMemberRoom(String memberId, String roomNo) {
        RequestParams.Builder p = buildBaseParams();
        p.put("memberId", memberId);
        p.put("roomNo", roomNo);
        return p.build();
    }

    /**
     * The request holds only the id and token from buildBaseParams.
     */
    public ApiRequest requestBase() {
        return buildBaseParams().build();
    }

    public ApiRequest requestMission(String roomId, String missionIdentify) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomId", roomId);
        p.put("missionIdentify", missionIdentify);
        return p.build();
    }

    /**
     * Sends the phone, the code, the PasswordEncoder.encode result of pwd and the current country
     * language. Unlike requestRegister, it adds no deviceNo, accountBuyFlag or gaid.
     */
    public ApiRequest requestResetPassword(String phone, String pwd, String code) {
        String password = PasswordEncoder.encode(pwd);
        RequestParams.Builder p = buildBaseParams();
        p.put("phone", phone);
        p.put("code", code);
        p.put("country", AppConfig.getInstance().getCurrentCountry().getLanguage());
        p.put("password", password);
        return p.build();
    }

    public ApiRequest requestRoomType(String type, String roomNo) {
        RequestParams.Builder p = buildBaseParams();
        p.put("type", type);
        p.put("roomNo", roomNo);
        return p.build();
    }

    /**
     * Builds the same id-and-token-only request as requestBase.
     */
    public ApiRequest requestBaseAlt() {
        return buildBaseParams().build();
    }

    public ApiRequest requestFeedback(String content, String pageNo, String pageSize) {
        RequestParams.Builder p = buildBaseParams();
        p.put("content", content);
        p.put("pageNo", pageNo);
        p.put("pageSize", pageSize);
        return p.build();
    }

    public ApiRequest requestFcUuidName(String fcUuid, String fbName) {
        RequestParams.Builder p = buildBaseParams();
        p.put("fcUuid", fcUuid);
        p.put("fbName", fbName);
        return p.build();
    }

    public ApiRequest requestRoomNumber(String roomId, String roomNo) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomId", roomId);
        p.put("roomNo", roomNo);
        return p.build();
    }

    /**
     * ApiParams has no fields, so an instance built with this constructor behaves the same as
     * Holder.INSTANCE.
     */
    public ApiParams() {

    }

    /**
     * An int-free paging request with a status filter. The month value is normalised before it is
     * sent.
     */
    public ApiRequest requestMonthlyWithdraw(String pageNo, String pageSize, String statusFlag, String month) {
        RequestParams.Builder p = buildBaseParams();
        p.put("pageNo", pageNo);
        p.put("pageSize", pageSize);
        p.put("statusFlag", statusFlag);
        // "All" in any letter case becomes "", so the month key is present but empty. For example,
        // "ALL" sends "" and any other value passes unchanged. A null month makes equalsIgnoreCase
        // return false, so null is put as it is.
        if (!"All".equalsIgnoreCase(month)) {
            p.put("month", month);
        } else {
            p.put("month", "");
        }
        return p.build();
    }

    /**
     * The long id is turned into text by string concatenation. For example, 1234567890123L gives
     * "1234567890123".
     */
    public ApiRequest requestWithdrawDetail(long memberWithdrawId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("memberWithdrawId", "" + memberWithdrawId);
        return p.build();
    }

    public ApiRequest requestRoomPage(String roomId, String roomNo, String pageNo, String pageSize) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomId", roomId);
        p.put("roomNo", roomNo);
        p.put("pageNo", pageNo);
        p.put("pageSize", pageSize);
        return p.build();
    }

    /**
     * goldAmount and password are put as received. This password is not passed through
     * PasswordEncoder.encode.
     */
    public ApiRequest requestGoldExchange(String goldAmount, String password) {
        RequestParams.Builder p = buildBaseParams();
        p.put("goldAmount", goldAmount);
        p.put("password", password);
        return p.build();
    }

    /**
     * typeId is sent under the key reportType.
     */
    public ApiRequest requestReport(String dynamicId, String typeId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("dynamicId", dynamicId);
        p.put("reportType", typeId);
        return p.build();
    }

    /**
     * Paging keys are sent together with a fixed loginType of "1".
     */
    public ApiRequest requestLoginPage(String pageNo, String pageSize) {
        RequestParams.Builder p = buildBaseParams();
        p.put("pageNo", pageNo);
        p.put("pageSize", pageSize);
        p.put("loginType", "1");
        return p.build();
    }

    public ApiRequest requestRoomByNo(String roomNo) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomNo", roomNo);
        return p.build();
    }

    public ApiRequest requestFireBaseToken(String fireBaseToken) {
        RequestParams.Builder p = buildBaseParams();
        p.put("fireBaseToken", fireBaseToken);
        return p.build();
    }

    /**
     * Starts from a bare builder, so the request carries roomNo alone, with no id or token.
     */
    public ApiRequest requestRoomNoNewBuilder(String no) {
        RequestParams.Builder p = new RequestParams.Builder();
        p.put("roomNo", no);
        return p.build();
    }

    public ApiRequest requestImage(String url) {
        RequestParams.Builder p = buildBaseParams();
        p.put("imageUrl", url);
        return p.build();
    }

    public ApiRequest requestRoomIdNo(String roomId, String roomNo) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomId", roomId);
        p.put("roomNo", roomNo);
        return p.build();
    }

    /**
     * Only roomId is added to the base keys.
     */
    public ApiRequest requestRoomIdOnly(String roomId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomId", roomId);
        return p.build();
    }

    /**
     * Builds the same roomNo-only request as requestRoomByNo and requestRoomNoSingle.
     */
    public ApiRequest requestRoomNoOnly(String no) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomNo", no);
        return p.build();
    }

    public ApiRequest requestReportRoom(String roomNo, String memberId
            , String reportReason, String reportType) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomNo", roomNo);
        p.put("memberId", memberId);
        // reportReason is sent as remark.
        p.put("remark", reportReason);
        p.put("reportType", reportType);
        return p.build();
    }

    /**
     * Same keys as requestRoomNoOnly. Unlike requestRoomNoNewBuilder, this request includes id and
     * token.
     */
    public ApiRequest requestRoomNoSingle(String no) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomNo", no);
        return p.build();
    }

    /**
     * Following a room's owner from inside the room: the owner's id, the room number (sent as its
     * decimal string) and the room id.
     */
    public ApiRequest requestFollow(String roomOwnerId, int roomNo, String roomId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomOwnerId", roomOwnerId);
        p.put("roomNo", "" + roomNo);
        p.put("roomId", roomId);
        return p.build();
    }

    /**
     * Both int ids become decimal strings. For example, 12 and 34 give "12" and "34".
     */
    public ApiRequest requestRoomOwner(int roomOwnerId, int roomId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomOwnerId", "" + roomOwnerId);
        p.put("roomId", "" + roomId);
        return p.build();
    }

    /**
     * Starts from a bare builder, so there is no id or token. pageSize is fixed at "10" and put
     * before pageNo.
     */
    public ApiRequest requestPageOnly(String pageNo) {
        RequestParams.Builder p = new RequestParams.Builder();
        p.put("pageSize", "10");
        p.put("pageNo", pageNo);
        return p.build();
    }

    public ApiRequest requestScreenText(String roomNo, String content, int screenType) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomNo", roomNo);
        p.put("text", content);
        // screenType is sent as its decimal string.
        p.put("screenType", "" + screenType);
        return p.build();
    }

    /**
     * Starts from a bare builder, with no id or token. Paging uses limit (fixed "10") and page
     * rather than pageSize and pageNo.
     */
    public ApiRequest requestFcUuidPage(String fcUuid, String page) {
        RequestParams.Builder p = new RequestParams.Builder();
        p.put("fcUuid", fcUuid);
        p.put("limit", "10");
        p.put("page", page);
        return p.build();
    }

    /**
     * The int dynamicId is sent as a decimal string.
     */
    public ApiRequest requestDynamicById(int dynamicId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("dynamicId", "" + dynamicId);
        return p.build();
    }

    /**
     * Applies the same keys and the same roomLabelId rule as requestRoomList, plus an optional
     * sort key.
     */
    public ApiRequest requestRoomListWithSidx(String memberId, String searchType, String hotLabelType,
                                              int pageSize, int pageIndex, String country, int hotLabelId, String sidx) {
        RequestParams.Builder p = buildBaseParams();
        p.put("memberId", memberId);
        p.put("roomTypeId", searchType);
        p.put("roomType", hotLabelType);
        p.put("pageSize", String.valueOf(pageSize));
        p.put("pageNo", String.valueOf(pageIndex));
        p.put("country", country);
        if (hotLabelId != -1) {
            p.put("roomLabelId", "" + hotLabelId);
        }
        // sidx is sent only when it is neither null nor empty. TextUtils.isEmpty also returns true
        // for null, so either check alone would keep null out.
        if (sidx != null && !TextUtils.isEmpty(sidx)) {
            p.put("sidx", sidx);
        }
        return p.build();
    }

    /**
     * Sends the phone and the PasswordEncoder.encode result of the password on top of the base
     * keys.
     */
    public ApiRequest requestPhonePassword(String phone, String password, String stateCode) {
        String pwd = PasswordEncoder.encode(password);
        RequestParams.Builder p = buildBaseParams();
        p.put("phone", phone);
        p.put("password", pwd);
        return p.build();
    }

    /**
     * Adds the app version code as a decimal string next to the four error fields.
     */
    public ApiRequest reportError(String content, String errorCode, String errorMsg, String roomNo) {
        RequestParams.Builder p = buildBaseParams();
        p.put("content", content);
        p.put("errorCode", errorCode);
        p.put("errorMsg", errorMsg);
        p.put("roomNo", roomNo);
        p.put("version", String.valueOf(VersionUtils.getVersionCode(AppContextProvider.get())));
        // The four values are logged through AppLogger while the request is built, before it is
        // returned and whether or not it is ever sent.
        AppLogger.log("消息内容", "content:" + content + ", errorCode: " + errorCode + ", errorMsg: " + errorMsg + ", roomNo: " + roomNo);
        return p.build();
    }

    /**
     * Both ints are turned into decimal strings by concatenation.
     */
    public ApiRequest requestPagination(int pageNo, int pageSize) {
        RequestParams.Builder p = buildBaseParams();
        p.put("pageNo", "" + pageNo);
        p.put("pageSize", "" + pageSize);
        return p.build();
    }

    /**
     * The password is encoded inline with PasswordEncoder.encode, and the account identifier is
     * sent as received.
     */
    public ApiRequest requestAccountLogin(String account, String password) {
        RequestParams.Builder p = buildBaseParams();
        p.put("account", account);
        p.put("password", PasswordEncoder.encode(password));
        return p.build();
    }

    public ApiRequest requestPosition(String position, String city, String country) {
        RequestParams.Builder p = buildBaseParams();
        p.put("position", position);
        p.put("city", city);
        p.put("country", country);
        return p.build();
    }

    /**
     * Same limit-and-page scheme as requestFcUuidPage, but with the base id and token. limit is
     * fixed at "10".
     */
    public ApiRequest requestRoomPageLimit(String roomNo, String page) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomNo", roomNo);
        p.put("limit", "10");
        p.put("page", page);
        return p.build();
    }

    public ApiRequest requestBlack(String roomNo, String memberId, String blackType) {
        RequestParams.Builder p = buildBaseParams();
        // When StringUtils.isNotEmpty rejects roomNo, "0" is sent in its place, so the roomNo key
        // is always present.
        p.put("roomNo", !StringUtils.isNotEmpty(roomNo) ? "0" : roomNo);
        p.put("blackType", blackType);
        // memberId is added only when StringUtils.isNotEmpty accepts it; otherwise the key is
        // left out.
        if (StringUtils.isNotEmpty(memberId)) {
            p.put("memberId", memberId);
        }
        return p.build();
    }

    /**
     * Both ints become decimal strings. For example, remindStatus 1 gives "1".
     */
    public ApiRequest requestRemind(int roomOwnerId, int remindStatus) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomOwnerId", "" + roomOwnerId);
        p.put("remindStatus", "" + remindStatus);
        return p.build();
    }

    /**
     * closeType and connectRoomId are sent as received, including null values.
     */
    public ApiRequest requestClose(String roomId, String closeType, String connectRoomId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomId", roomId);
        p.put("closeType", closeType);
        p.put("connectRoomId", connectRoomId);
        return p.build();
    }

    public ApiRequest requestFcUuid(String fcUuid) {
        RequestParams.Builder p = buildBaseParams();
        p.put("fcUuid", fcUuid);
        return p.build();
    }

    /**
     * Login by verification code carries no password. loginType "2" separates it from
     * requestLogin, which sends "1".
     */
    public ApiRequest requestCodeLogin(String phone, String code) {
        RequestParams.Builder p = buildBaseParams();
        p.put("phone", phone);
        p.put("code", code);
        p.put("deviceNo", DeviceUtils.getDeviceId(AppContextProvider.get())); /* 设备号 */
        p.put("loginType", "2");
        return p.build();
    }

    public ApiRequest requestPhone(String phone) {
        RequestParams.Builder p = buildBaseParams();
        p.put("phone", phone);
        return p.build();
    }

    /**
     * theMemberId is added only for a positive memberId. For example, memberId 0 with pageNo 1 and
     * pageSize 20 sends only pageNo "1" and pageSize "20" beyond the base keys.
     */
    public ApiRequest requestMemberPage(int memberId, int pageNo, int pageSize) {
        RequestParams.Builder p = buildBaseParams();
        if (memberId > 0) {
            p.put("theMemberId", String.valueOf(memberId));
        }
        p.put("pageNo", String.valueOf(pageNo));
        p.put("pageSize", "" + pageSize);
        return p.build();
    }

    /**
     * matchId is sent under the key byMatchId.
     */
    public ApiRequest requestMatch(int matchId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("byMatchId", String.valueOf(matchId));
        return p.build();
    }

    @Deprecated
    public ApiRequest requestLocation() {
        RequestParams.Builder p = buildBaseParams();
        p.put("location", "2");
        return p.build();
    }

    /**
     * The three ints are sent as decimal strings, with no pageSize key.
     */
    public ApiRequest requestEquipment(int equipmentType, int expireFlag, int pageNo) {
        RequestParams.Builder p = buildBaseParams();
        p.put("equipmentType", String.valueOf(equipmentType));
        p.put("expireFlag", String.valueOf(expireFlag));
        p.put("pageNo", String.valueOf(pageNo));
        return p.build();
    }

    /**
     * Adds the app version code from VersionUtils as a decimal string, as reportError does.
     */
    public ApiRequest requestTitle(String title, String remark, String type) {
        RequestParams.Builder p = buildBaseParams();
        p.put("title", title);
        p.put("remark", remark);
        p.put("type", type);
        VersionUtils.getVersionCode(AppContextProvider.get());
        p.put("version", String.valueOf(VersionUtils.getVersionCode(AppContextProvider.get())));
        return p.build();
    }

    /**
     * Room creation sends the room name, the network quality as a decimal string, and the deviceNo
     * from DeviceUtils.
     */
    public ApiRequest requestCreateRoom(boolean isPrivate, String roomNo, String roomName,
                                        String avatarUrl, int networkQuality, int roomLabelId) {
        RequestParams.Builder p = buildBaseParams();
        // isPrivate travels as isCovert "1" or "0". The same roomNo is sent as both imGroupId and
        // roomNo.
        p.put("isCovert", isPrivate ? "1" : "0");
        p.put("imGroupId", roomNo);
        p.put("roomName", roomName);
        p.put("roomNo", roomNo);
        // A null avatarUrl becomes "", so roomImageUrl is present in every create request.
        p.put("roomImageUrl", avatarUrl == null ? "" : avatarUrl);
        p.put("networkQuality", "" + networkQuality);
        p.put("deviceNo", DeviceUtils.getDeviceId(AppContextProvider.get())); /* 设备号 */
        // -1 leaves roomLabelId out, following the same rule as requestRoomList.
        if (roomLabelId != -1) {
            p.put("roomLabelId", "" + roomLabelId);
        }
        return p.build();
    }

    /**
     * Builds the same single-key request as requestEquipmentById.
     */
    public ApiRequest requestEquipmentId(long equipmentId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("equipmentId", String.valueOf(equipmentId));
        return p.build();
    }

    public ApiRequest requestImageId(String id) {
        RequestParams.Builder p = buildBaseParams();
        p.put("imageId", id);
        return p.build();
    }

    public ApiRequest requestVip(int vipId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("vipId", String.valueOf(vipId));
        return p.build();
    }

    /**
     * Builds the same vipId request as requestVip.
     */
    public ApiRequest requestVipId(int vipId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("vipId", String.valueOf(vipId));
        return p.build();
    }

    public ApiRequest requestComment(int commentId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("commentId", "" + commentId);
        return p.build();
    }

    public ApiRequest requestRoomId(String roomId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomId", roomId);
        return p.build();
    }

    /**
     * Returns the builder unbuilt, holding the base keys and dynamicId. The caller must add any
     * further keys and call build().
     */
    public RequestParams.Builder requestDynamicInfo(int dynamicId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("dynamicId", "" + dynamicId);
        return p;
    }

    /**
     * Each null argument is replaced by "", so all six keys are always present. reason travels as
     * appealRemark and evidenceImgs as appealImgUrl.
     */
    public ApiRequest requestWithdrawAppeal(String memberWithdrawId, String orderNo, String reason, String evidenceImgs, String email, String phone) {
        RequestParams.Builder p = buildBaseParams();
        p.put("memberWithdrawId", (memberWithdrawId == null ? "" : memberWithdrawId));
        p.put("orderNo", (orderNo == null ? "" : orderNo));
        p.put("appealRemark", (reason == null ? "" : reason));
        p.put("appealImgUrl", (evidenceImgs == null ? "" : evidenceImgs));
        p.put("email", (email == null ? "" : email));
        p.put("phone", (phone == null ? "" : phone));
        return p.build();
    }

    /**
     * type, pageNo and pageSize are ints sent as decimal strings.
     */
    public ApiRequest requestType(int type, int pageNo, int pageSize) {
        RequestParams.Builder p = buildBaseParams();
        p.put("type", "" + type);
        p.put("pageNo", "" + pageNo);
        p.put("pageSize", "" + pageSize);
        return p.build();
    }

    public ApiRequest requestFcDUuid(String fcUuid, String dUuid) {
        RequestParams.Builder p = buildBaseParams();
        p.put("fcUuid", fcUuid);
        p.put("dUuid", dUuid);
        return p.build();
    }

    /**
     * Partial profile update: a field is sent only when it carries a value, so anything omitted is
     * not included in the request.
     */
    public ApiRequest updateProfile(String nickname, String avatar, int gender, String signatue, String birthday, String currentAddress) {
        RequestParams.Builder p = buildBaseParams();
        // nickname and avatar are checked with StringUtils.isNotEmpty. The later strings use
        // TextUtils.isEmpty, which treats both null and "" as empty.
        if (StringUtils.isNotEmpty(nickname)) {
            p.put("nickName", nickname);
        }
        if (StringUtils.isNotEmpty(avatar)) {
            p.put("profilePicture", avatar);
        }
        // A negative gender such as -1 leaves the gender key out, while 0 and above are sent as
        // decimal strings.
        if (gender >= 0) {
            p.put("gender", String.valueOf(gender));
        }
        if (!TextUtils.isEmpty(signatue)) {
            p.put("memberDescribe", signatue);
        }
        if (!TextUtils.isEmpty(birthday)) {
            p.put("birthday", birthday);
        }
        if (!TextUtils.isEmpty(currentAddress)) {
            p.put("currentResidence", currentAddress);
        }
        return p.build();
    }

    public ApiRequest requestBagDef(String bagDefUuid, String fbUuid) {
        RequestParams.Builder p = buildBaseParams();
        p.put("bagDefUuid", bagDefUuid);
        p.put("fbUuid", fbUuid);
        return p.build();
    }

    /**
     * The whole list is serialised by StaticMethodKt.toJson2 into one string under the key phones.
     */
    public ApiRequest requestPhones(List<String> phoneList) {
        RequestParams.Builder p = buildBaseParams();
        p.put("phones", StaticMethodKt.toJson2(phoneList));
        return p.build();
    }

    /**
     * All four ints, including dynamicId, are sent as decimal strings.
     */
    public ApiRequest requestTypeDynamic(int type, int pageNo, int pageSize, int dynamicId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("type", "" + type);
        p.put("pageNo", "" + pageNo);
        p.put("pageSize", "" + pageSize);
        p.put("dynamicId", "" + dynamicId);
        return p.build();
    }

    /**
     * isInvited is added only as "1" when the argument equals 1. Any other value leaves the key
     * out.
     */
    public ApiRequest requestInvite(String roomId, String roomNo, int isInvited) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomId", roomId);
        p.put("roomNo", roomNo);
        if (isInvited == 1) {
            p.put("isInvited", "1");
        }
        return p.build();
    }

    /**
     * roomOwnerId and roomNo are always put, while roomId is optional.
     */
    public ApiRequest requestOwnerRoom(String roomOwnerId, Integer roomId, String roomNo) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomOwnerId", roomOwnerId);
        // The null check must come first, because unboxing a null Integer for the > 0 comparison
        // would throw NullPointerException. For example, null or 0 adds no roomId, and 15 adds
        // "15".
        if (roomId != null) {
            if (roomId > 0) {
                p.put("roomId", roomId + "");
            }
        }
        p.put("roomNo", roomNo);
        return p.build();
    }

    public ApiRequest requestTypeDynamicOnly(int type, int dynamicId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("type", "" + type);
        p.put("dynamicId", "" + dynamicId);
        return p.build();
    }

    /**
     * Only memberId is added to the base keys.
     */
    public ApiRequest requestMember(String memberId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("memberId", memberId);
        return p.build();
    }

    public ApiRequest requestPageInts(int pageNo, int pageSize) {
        RequestParams.Builder p = buildBaseParams();
        p.put("pageNo", String.valueOf(pageNo));
        p.put("pageSize", "" + pageSize);
        return p.build();
    }

    /**
     * amount, giftId, receiveMemberId, roomNo and roomId are sent exactly as received.
     */
    public ApiRequest requestGift(String amount, String giftId, String receiveMemberId, String roomNo, String roomId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("amount", amount);
        p.put("giftId", giftId);
        p.put("receiveMemberId", receiveMemberId);
        p.put("roomNo", roomNo);
        p.put("roomId", roomId);
        // fbUuid is taken from SharedPrefsUtil rather than from the arguments.
        p.put("fbUuid", SharedPrefsUtil.getInstance().getFbUuid());
        return p.build();
    }

    public ApiRequest requestGiftRelation(String amount, String giftId, String receiveMemberId, String roomNo, String roomId, String relationType) {
        RequestParams.Builder p = buildBaseParams();
        p.put("amount", amount);
        p.put("giftId", giftId);
        p.put("receiveMemberId", receiveMemberId);
        p.put("roomNo", roomNo);
        p.put("roomId", roomId);
        // fbUuid is taken from SharedPrefsUtil. relationType is the only key not also sent by
        // requestGift.
        p.put("fbUuid", SharedPrefsUtil.getInstance().getFbUuid());
        p.put("relationType", relationType);
        return p.build();
    }

    /**
     * pageSize is fixed at "1". -1 leaves roomLabelId out.
     */
    public ApiRequest requestRoomInfo(String roomId, String roomNo, String roomType, String country, int roomLabelId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomId", roomId);
        p.put("roomNo", roomNo);
        p.put("roomType", roomType);
        p.put("country", country);
        p.put("pageSize", "1");
        if (roomLabelId != -1) {
            p.put("roomLabelId", "" + roomLabelId);
        }
        return p.build();
    }

    public ApiRequest requestPhoneCode(String phone, String code) {
        RequestParams.Builder p = buildBaseParams();
        p.put("phone", phone);
        p.put("code", code);
        return p.build();
    }

    /**
     * areaCode comes from AppConfig's current country rather than from the arguments. codeSource
     * is sent as a decimal string.
     */
    public ApiRequest requestAreaCode(String phone, int codeSource) {
        String uuid = Settings.Secure.getString(AppContextProvider.get().getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
        RequestParams.Builder p = buildBaseParams();
        p.put("phone", phone);
        p.put("areaCode", AppConfig.getInstance().getCurrentCountry().getAreaCode());
        p.put("codeSource", String.valueOf(codeSource));
        return p.build();
    }

    /**
     * openId is sent as thirdPartyToken, picUrl as profilePicture and type as thirdPartyType. No
     * password is included.
     */
    public ApiRequest requestThirdPartyLogin(int type, String nickName, String openId, String picUrl, String country) {
        RequestParams.Builder p = buildBaseParams();
        p.put("nickName", nickName);
        p.put("thirdPartyToken", openId);
        p.put("profilePicture", picUrl);
        p.put("thirdPartyType", String.valueOf(type));
        p.put("country", country);
        p.put("deviceNo", DeviceUtils.getDeviceId(AppContextProvider.get())); /* 设备号 */
        // Uses the same organic check as requestRegister: "0" when getIsOrganic returns true,
        // otherwise "1".
        if (SharedPrefsUtil.getInstance().getIsOrganic()) {
            p.put("accountBuyFlag", "0");
        } else {
            p.put("accountBuyFlag", "1");
        }
        p.put("gaid", AnalyticsConstants.gaid);
        return p.build();
    }

    /**
     * cancelType and applyId are sent as received, next to the room keys.
     */
    public ApiRequest requestCancelApply(String roomId, String roomNo, String cancelType, String applyId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomId", roomId);
        p.put("roomNo", roomNo);
        p.put("cancelType", cancelType);
        p.put("applyId", applyId);
        return p.build();
    }

    public ApiRequest requestRoomPageOnly(String roomId, String pageNo, String pageSize) {
        RequestParams.Builder p = buildBaseParams();
        p.put("roomId", roomId);
        p.put("pageNo", pageNo);
        p.put("pageSize", pageSize);
        return p.build();
    }

    /**
     * pageNo and pageSize are put before equipmentType. All three are decimal strings.
     */
    public ApiRequest requestEquipmentPage(int equipmentType, int pageNo, int pageSize) {
        RequestParams.Builder p = buildBaseParams();
        p.put("pageNo", String.valueOf(pageNo));
        p.put("pageSize", "" + pageSize);
        p.put("equipmentType", String.valueOf(equipmentType));
        return p.build();
    }

    public ApiRequest requestEquipmentById(long equipmentId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("equipmentId", String.valueOf(equipmentId));
        return p.build();
    }

    /**
     * Both long ids become decimal strings, with configId inserted first.
     */
    public ApiRequest requestConfigEquipment(long equipmentId, long configId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("configId", String.valueOf(configId));
        p.put("equipmentId", String.valueOf(equipmentId));
        return p.build();
    }

    public ApiRequest requestEquipmentType(int equipmentType) {
        RequestParams.Builder p = buildBaseParams();
        p.put("equipmentType", String.valueOf(equipmentType));
        return p.build();
    }

    /**
     * Joins the image ids with commas and sends them as one string under imageIds.
     */
    public ApiRequest requestImageIds(List<EditUserImageBean> images) {
        RequestParams.Builder p = buildBaseParams();
        String ids = "";
        // The first id is written with no leading comma. For example, ids 5, 9 and 12 give
        // "5,9,12", and an empty list sends "". A null list throws at size().
        for (int i = 0; i < images.size(); i++) {
            if (i == 0) {
                ids = images.get(i).getImageId() + "";
            } else {
                ids = ids + "," + images.get(i).getImageId();
            }
        }
        p.put("imageIds", ids);
        return p.build();
    }

    public ApiRequest requestFbUuid(String fbUuid) {
        RequestParams.Builder p = buildBaseParams();
        p.put("fbUuid", fbUuid);
        return p.build();
    }

    /**
     * Returns the builder unbuilt with dynamicId, commentId, pageNo and pageSize as decimal
     * strings. The caller must call build().
     */
    public RequestParams.Builder buildCommentParams(int dynamicId, int commentId, int pageNo, int pageSize) {
        RequestParams.Builder builder = buildBaseParams();
        builder.put("dynamicId", "" + dynamicId);
        builder.put("commentId", "" + commentId);
        builder.put("pageNo", "" + pageNo);
        builder.put("pageSize", "" + pageSize);
        return builder;
    }

    /**
     * imgs is always put as received. title is sent as topicName and cityName as position, each
     * only when not empty.
     */
    public ApiRequest requestPublishDynamic(String imgList, String content, int topicId, String title, String cityName, Double longitude, Double latitude) {
        RequestParams.Builder p = buildBaseParams();
        p.put("imgs", imgList);
        if (!TextUtils.isEmpty(content)) {
            p.put("dynamicContent", content);
        }
        // -1 means no topic, and topicId is then left out.
        if (topicId != -1) {
            p.put("topicId", "" + topicId);
        }
        if (!TextUtils.isEmpty(title)) {
            p.put("topicName", title);
        }
        if (!TextUtils.isEmpty(cityName)) {
            p.put("position", cityName);
        }
        // A null coordinate leaves its key out. Otherwise the Double is concatenated into text, so
        // 12.5 gives "12.5".
        if (longitude != null) {
            p.put("longitude", "" + longitude);
        }
        if (latitude != null) {
            p.put("latitude", "" + latitude);
        }
        return p.build();
    }

    /**
     * Starts from a bare builder, so there is no id or token. topicId becomes a decimal string and
     * pageSize is fixed at "10".
     */
    public ApiRequest requestTopicPageBy(int topicId, String pageNo) {
        RequestParams.Builder p = new RequestParams.Builder();
        p.put("topicId", "" + topicId);
        p.put("pageSize", "10");
        p.put("pageNo", pageNo);
        return p.build();
    }

    public ApiRequest requestPostComment(int dynamicId, String content, int commentId) {
        RequestParams.Builder p = buildBaseParams();
        p.put("dynamicId", "" + dynamicId);
        p.put("content", content);
        // commentId -1 sends commentType "1" with no commentId. Any other value sends the id and
        // commentType "2". For example, 42 gives commentId "42" and commentType "2".
        if (commentId != -1) {
            p.put("commentId", "" + commentId);
            p.put("commentType", "2");
        } else {
            p.put("commentType", "1");
        }
        return p.build();
    }

    /**
     * Holds the shared instance. The JVM initialises Holder on first use, such as the first
     * getInstance call, and class initialisation runs once, so INSTANCE is created a single time.
     */
    public static class Holder {
        public static final ApiParams INSTANCE = new ApiParams();

        public static ApiParams get() {
            return INSTANCE;
        }
    }
}
