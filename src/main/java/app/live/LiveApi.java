/*
 * Declares, as Retrofit endpoint methods, the client's contract with the live app's backend:
 * rooms, gifts, mic links, PK, missions, accounts, payments, withdrawals, voice rooms, posts, fan
 * clubs, equipment, VIP, sign-in, games and the square. Retrofit builds the implementation, so
 * each method turns its arguments into one HTTP request. Each returns an RxJava Observable that
 * emits the decoded response, wrapped in ApiResult for every method except getCountryList.
 * Arguments travel as a serialized ApiRequest body, as form fields under @FormUrlEncoded, or as
 * query parameters, and a few calls also carry a token header. The interface keeps no state, so
 * any order between calls comes from callers and the server, not from here.
 */
package app.live;

import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.AppealInfo;
import com.velmenia.live.data.been.BannerBean;
import com.velmenia.live.data.been.BlackListBean;
import com.velmenia.live.data.been.BuyVipBean;
import com.velmenia.live.data.been.ChaterStatusBeen;
import com.velmenia.live.data.been.CheckPhone;
import com.velmenia.live.data.been.ContactListBean;
import com.velmenia.live.data.been.ContributeBean;
import com.velmenia.live.data.been.CountryCode;
import com.velmenia.live.data.been.CountryListBean;
import com.velmenia.live.data.been.CountryListPageBean;
import com.velmenia.live.data.been.CreateLiveRoomBean;
import com.velmenia.live.data.been.DayChargeBean;
import com.velmenia.live.data.been.EditUserImageBean;
import com.velmenia.live.data.been.EquipmentListBean;
import com.velmenia.live.data.been.EquipmentListDataBean;
import com.velmenia.live.data.been.EqumentPeroidBean;
import com.velmenia.live.data.been.FansBrandBagListDto;
import com.velmenia.live.data.been.FansBrandDefDetailDto;
import com.velmenia.live.data.been.FansBrandDetailDto;
import com.velmenia.live.data.been.FansBrandListDto;
import com.velmenia.live.data.been.FansFlushDto;
import com.velmenia.live.data.been.FansTopsDto;
import com.velmenia.live.data.been.FollowBean;
import com.velmenia.live.data.been.FollowListInfo;
import com.velmenia.live.data.been.FollowMemberListBean;
import com.velmenia.live.data.been.GameDrawResultBeen;
import com.velmenia.live.data.been.GameRewardBeen;
import com.velmenia.live.data.been.GiftListBean;
import com.velmenia.live.data.been.GiftTopThreeBean;
import com.velmenia.live.data.been.GoldWithDrawCheckBean;
import com.velmenia.live.data.been.HomePkInfo;
import com.velmenia.live.data.been.JoinRoomBean;
import com.velmenia.live.data.been.LinkPersonalBean;
import com.velmenia.live.data.been.LinkingBean;
import com.velmenia.live.data.been.LiveDataBean;
import com.velmenia.live.data.been.LiveEndInfoBean;
import com.velmenia.live.data.been.LiveLabel;
import com.velmenia.live.data.been.LiveListPageBean;
import com.velmenia.live.data.been.LiveMultiAudioInfo;
import com.velmenia.live.data.been.LoginBean;
import com.velmenia.live.data.been.MemberDetailBean;
import com.velmenia.live.data.been.MemberLabel;
import com.velmenia.live.data.been.MemberSignProfitDetail;
import com.velmenia.live.data.been.MicWaitingListBeen;
import com.velmenia.live.data.been.OrderHistoryPageBean;
import com.velmenia.live.data.been.ReqVipListBean;
import com.velmenia.live.data.been.RespTaskInfo;
import com.velmenia.live.data.been.RoomLabel;
import com.velmenia.live.data.been.RoomNeighborBean;
import com.velmenia.live.data.been.SearchBean;
import com.velmenia.live.data.been.SendGiftBean;
import com.velmenia.live.data.been.SignInfoBean;
import com.velmenia.live.data.been.StartInitSys;
import com.velmenia.live.data.been.StartInitUser;
import com.velmenia.live.data.been.TreasureLuckBoxInfo;
import com.velmenia.live.data.been.UpgradeDay;
import com.velmenia.live.data.been.UserBean;
import com.velmenia.live.data.been.UserLevelBean;
import com.velmenia.live.data.been.UserListBean;
import com.velmenia.live.data.been.VersionBean;
import com.velmenia.live.data.been.WalletGoldRuleBean;
import com.velmenia.live.data.been.WalletIsPhoneBind;
import com.velmenia.live.data.been.WalletWithDrawHistoryDataBean;
import com.velmenia.live.data.been.WalletWithDrawHistoryDiamondDataBean;
import com.velmenia.live.data.been.WithDrawChargeGoldBean;
import com.velmenia.live.data.been.WithDrawDetailBean;
import com.velmenia.live.data.been.account.SocialBean;
import com.velmenia.live.data.been.charge.ChargeRule;
import com.velmenia.live.data.been.charge.CodaPayBean;
import com.velmenia.live.data.been.charge.ContactBean;
import com.velmenia.live.data.been.charge.MemberBalanceInfo;
import com.velmenia.live.data.been.charge.UserChargeData;
import com.velmenia.live.data.been.dynamic.DynamicComment;
import com.velmenia.live.data.been.dynamic.DynamicDetail;
import com.velmenia.live.data.been.dynamic.DynamicItem;
import com.velmenia.live.data.been.dynamic.DynamicListDto;
import com.velmenia.live.data.been.dynamic.DynamicMessageDto;
import com.velmenia.live.data.been.dynamic.DynamicSquareBean;
import com.velmenia.live.data.been.dynamic.NearByBean;
import com.velmenia.live.data.been.dynamic.PageResult;
import com.velmenia.live.data.been.dynamic.Topic;
import com.velmenia.live.data.been.dynamic.TopicDetailDto;
import com.velmenia.live.data.been.dynamic.UnreadMessage;
import com.velmenia.live.data.been.dynamic.UserDynamicItem;
import com.velmenia.live.data.been.game.CrazyCarItemBean;
import com.velmenia.live.data.been.game.PlayCrazyCarResultBean;
import com.velmenia.live.data.been.letter.MessageFreeCountBean;
import com.velmenia.live.data.been.letter.PrivateLetterListBean;
import com.velmenia.live.data.been.letter.SystemMsgListBean;
import com.velmenia.live.data.been.live.LiveLuckyResultInfo;
import com.velmenia.live.data.been.live.SDKToken;
import com.velmenia.live.data.been.live.im.IMLuckyInfo;
import com.velmenia.live.data.been.live.multiaudio.EncryptedInfo;
import com.velmenia.live.data.been.live.multiaudio.GiftSentInfo;
import com.velmenia.live.data.been.live.multiaudio.LiveSeatInfo;
import com.velmenia.live.data.been.live.multiaudio.MultiAudioJoinWrapper;
import com.velmenia.live.data.been.live.multiaudio.RankInfoWrapper;
import com.velmenia.live.data.been.live.multiaudio.RoomReceiveRanking;
import com.velmenia.live.data.been.live.multiaudio.RoomAdminInfo;
import com.velmenia.live.data.been.live.pk.LivePKHistoryWrapper;
import com.velmenia.live.data.been.live.pk.LivePKInfo;
import com.velmenia.live.data.been.secret.ImagesBean;
import com.velmenia.live.data.been.sign.SignBean;
import com.velmenia.live.data.been.square.SquareImMatchDto;
import com.velmenia.live.data.been.square.TopicMatchB;
import com.velmenia.live.data.been.square.VoiceMatchP;
import com.velmenia.live.data.been.task.DayMissionBean;
import com.velmenia.live.data.been.task.GiftReceiveBean;
import com.velmenia.live.data.been.task.NoviceMissionBean;
import com.velmenia.live.data.been.task.PushTaskBoxGiftItem;
import com.velmenia.live.data.been.task.WatchOpenConfigBean;
import com.velmenia.live.data.been.vip.VipDetailBean;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import io.reactivex.Observable;

public interface LiveApi {

    /**
     * Sends the ApiRequest as the JSON request body, and Retrofit throws for a null body before
     * anything goes out. Nothing is sent until the returned Observable is subscribed, and each new
     * subscription sends the request again.
     */
    @POST("room/create")
    Observable<ApiResult<CreateLiveRoomBean>> createRoom(@Body ApiRequest gson);

    /**
     * Expects JoinRoomBean data, while exitRoom below returns a raw ApiResult whose data has no
     * declared type.
     */
    @POST("room/goInit")
    Observable<ApiResult<JoinRoomBean>> initRoom(@Body ApiRequest gson);

    /**
     * Unlike exitRoom, this call expects LiveEndInfoBean as data, so the two cannot share one
     * handler typed on the data.
     */
    @POST("room/stop")
    Observable<ApiResult<LiveEndInfoBean>> stopRoom(@Body ApiRequest gson);

    /**
     * A raw ApiResult leaves the data part of the response untyped, so any use of it needs an
     * unchecked cast. The same holds for every other raw ApiResult method in this interface.
     */
    @POST("room/exit")
    Observable<ApiResult> exitRoom(@Body ApiRequest gson);

    /**
     * The data is a single LiveListPageBean.LiveItemPageBean, the same nested type as one entry of
     * the page returned by getRoomPageList.
     */
    @POST("room/detail")
    Observable<ApiResult<LiveListPageBean.LiveItemPageBean>> getRoomDetail(@Body ApiRequest gson);

    @POST("room/history")
    Observable<ApiResult<LiveDataBean>> getRoomHistory(@Body ApiRequest gson);

    /**
     * Sends roomNo as a form field, so for roomNo 1234 the body is roomNo=1234. A null Integer
     * makes Retrofit leave the field out entirely rather than send an empty value.
     */
    @FormUrlEncoded
    @POST("room/getRoomLuckyInfos")
    Observable<ApiResult<List<IMLuckyInfo>>> getRoomLuckyInfos(@Field("roomNo") Integer roomNo);

    /**
     * The v2 segment is part of the route, so dropping it reaches a different server path.
     */
    @POST("room/roomMemberList/v2")
    Observable<ApiResult<UserListBean>> getRoomMemberList(@Body ApiRequest gson);

    /**
     * Each call sends one heartbeat, and nothing here repeats it, so any periodic schedule lives
     * in the caller.
     */
    @POST("room/updateHeartTime")
    Observable<ApiResult> updateRoomHeartTime(@Body ApiRequest gson);

    /**
     * All four fields are Integer, so each null one is dropped from the form body. For example,
     * getRoomMemberNobleList(5, null, 1, 20) sends roomId=5&pageNo=1&pageSize=20 with no roomNo.
     */
    @FormUrlEncoded
    @POST("room/roomMemberNobleList")
    Observable<ApiResult<UserListBean>> getRoomMemberNobleList(@Field("roomId") Integer roomId, @Field("roomNo") Integer roomNo, @Field("pageNo") Integer pageNo, @Field("pageSize") Integer pageSize);

    /**
     * Takes the same parameters in the same order and returns the same UserListBean type as the
     * noble list above; only the path differs.
     */
    @FormUrlEncoded
    @POST("room/roomMemberViewers")
    Observable<ApiResult<UserListBean>> getRoomMemberViewers(@Field("roomId") Integer roomId, @Field("roomNo") Integer roomNo, @Field("pageNo") Integer pageNo, @Field("pageSize") Integer pageSize);

    /**
     * Both identifiers are boxed, so a null redBagId is silently left out of the form rather than
     * rejected on the client.
     */
    @FormUrlEncoded
    @POST("room/grabRedBag")
    Observable<ApiResult<LiveLuckyResultInfo>> grabRedBag(@Field("roomNo") Integer roomNo, @Field("redBagId") Integer redBagId);

    /**
     * This is the only method here whose response is not wrapped in ApiResult: the JSON is decoded
     * straight into CountryListBean. Code that unwraps ApiResult for every call therefore does not
     * apply to it.
     */
    @POST("room/countryList/v2")
    Observable<CountryListBean> getCountryList(@Body ApiRequest gson);

    /**
     * Returns a list of the nested CountryListPageBean.CountryOnlineBean type inside ApiResult,
     * unlike getCountryList above.
     */
    @POST("room/countryListMore")
    Observable<ApiResult<List<CountryListPageBean.CountryOnlineBean>>> getCountryListMore(@Body ApiRequest gson);

    @POST("room/fanMemberList/v2")
    Observable<ApiResult<FollowMemberListBean>> getRoomFanMemberList(@Body ApiRequest gson);

    /**
     * The relative path room/follow resolves under the base URL's path, whereas followUser below
     * uses /room/follow, which resolves from the host root. The two reach the same route only when
     * the base URL has no path. This method also expects FollowBean data, where followUser
     * declares Void.
     */
    @POST("room/follow")
    Observable<ApiResult<FollowBean>> follow(@Body ApiRequest gson);

    @POST("room/cancelFollow")
    Observable<ApiResult> cancelFollow(@Body ApiRequest gson);

    @POST("/room/follow")
    Observable<ApiResult<Void>> followUser(@Body ApiRequest gson);

    /**
     * The leading slash makes this resolve from the host root, like followUser. It declares Void
     * data, so callers read only the outcome, not a payload.
     */
    @POST("/room/cancelFollow")
    Observable<ApiResult<Void>> cancelFollowUser(@Body ApiRequest gson);

    /**
     * Primitive int parameters are always sent, even when zero. For example, roomApply(7, 1234, 0)
     * sends giveAmount=0 instead of leaving the field out as a null Integer would.
     */
    @FormUrlEncoded
    @POST("room/applyJoinCovertRoom")
    Observable<ApiResult> roomApply(@Field("roomId") int roomId, @Field("roomNo") int roomNo, @Field("giveAmount") int giveAmount);

    @POST("room/neighbor/v3")
    Observable<ApiResult<RoomNeighborBean>> getRoomNeighbor(@Body ApiRequest gson);

    @POST("room/followMemberList/v2")
    Observable<ApiResult<FollowMemberListBean>> getFollowMemberList(@Body ApiRequest gson);

    /**
     * Paging order here is pageSize before pageNo, the reverse of most methods in this interface,
     * so positional arguments must follow this signature. For example, getFollowMemberOffLine(20,
     * 1) asks for page 1 of size 20.
     */
    @FormUrlEncoded
    @POST("room/followMemberOffLine")
    Observable<ApiResult<FollowListInfo>> getFollowMemberOffLine(@Field("pageSize") Integer pageSize, @Field("pageNo") Integer pageNo);

    /**
     * Uses the same pageSize-then-pageNo order as getFollowMemberOffLine; both are Integer, so
     * swapped arguments still compile.
     */
    @FormUrlEncoded
    @POST("room/followMemberLive")
    Observable<ApiResult<LiveListPageBean>> getFollowMemberLive(@Field("pageSize") Integer pageSize, @Field("pageNo") Integer pageNo);

    /**
     * This call and the moderation calls down to blackUser each post an ApiRequest body and return
     * a raw ApiResult. The target of each call is carried only inside that body.
     */
    @POST("room/setManager")
    Observable<ApiResult> setRoomAdmin(@Body ApiRequest gson);

    @POST("room/shutUp")
    Observable<ApiResult> muteRoomUser(@Body ApiRequest gson);

    @POST("room/kickOutRoom")
    Observable<ApiResult> kickOutRoom(@Body ApiRequest gson);

    @POST("room/cancelManager")
    Observable<ApiResult> cancelRoomAdmin(@Body ApiRequest gson);

    @POST("room/blackUser")
    Observable<ApiResult> blackRoomUser(@Body ApiRequest gson);

    /**
     * cancelBlackUser and cancelRoomBlack post to the same room/cancelBlack path with the same
     * body type, so they produce identical requests. Changing one path leaves the other unchanged.
     */
    @POST("room/cancelBlack")
    Observable<ApiResult> cancelBlackUser(@Body ApiRequest gson);

    @POST("room/cancelBlack")
    Observable<ApiResult> cancelRoomBlack(@Body ApiRequest gson);

    @POST("room/deleteRoom")
    Observable<ApiResult> deleteRoom(@Body ApiRequest gson);

    /**
     * Tells the server the room number of the room the host just created.
     */
    @POST("room/submitRoomNo")
    Observable<ApiResult> submitRoomNo(@Body ApiRequest gson);

    /**
     * The token is passed per call as the token header. Retrofit omits a header whose value is
     * null, so a null token sends the request without it.
     */
    @POST("room/liveLabelList")
    Observable<ApiResult<List<LiveLabel>>> getLiveLabelList(@Header("token") String token);

    /**
     * Returns SendGiftBean, the same data type as sendGift and sendBag.
     */
    @POST("room/sendBarrage")
    Observable<ApiResult<SendGiftBean>> sendBarrage(@Body ApiRequest gson);

    @POST("room/page/v3")
    Observable<ApiResult<LiveListPageBean>> getRoomPageList(@Body ApiRequest gson);

    /**
     * roomNo is the only form field, so a null roomNo sends an empty form body.
     */
    @FormUrlEncoded
    @POST("room/resetMemberProfilePicture")
    Observable<ApiResult> resetLiveUserImage(@Field("roomNo") Integer roomNo);

    /**
     * roomNo is a String here, while most room calls take an Integer. Form encoding turns both
     * into text, so "1234" and 1234 give the same field, roomNo=1234.
     */
    @FormUrlEncoded
    @POST("room/getChannelToken")
    Observable<ApiResult<SDKToken>> getLiveChannelToken(@Field("roomNo") String roomNo);

    /**
     * channelNo and uid are sent as form fields, and an SDKToken comes back, the same data type as
     * getLiveChannelToken, getRtm and getRongCloudToken.
     */
    @FormUrlEncoded
    @POST("room/getRtcPkChannelToken")
    Observable<ApiResult<SDKToken>> getRtcPkChannelToken(@Field("channelNo") String channelNo, @Field("uid") Integer uid);

    /**
     * The leading slash makes this resolve from the host root rather than under the base URL path,
     * unlike most room calls.
     */
    @POST("/room/applyJoinPass")
    Observable<ApiResult> applyRoodWithPassword(@Body ApiRequest gson);

    /**
     * Mixes a header and a form field: token goes in the token header and labelId in the form
     * body. labelId is a primitive int, so it is always present.
     */
    @FormUrlEncoded
    @POST("room/recommendLiveLabelList")
    Observable<ApiResult<List<LiveLabel>>> getRecommendLabelList(@Header("token") String token, @Field("labelId") int labelId);

    /**
     * roomHostComeBack and roomHostLeave each send only roomNo and return a raw ApiResult. Each
     * call reports one change, so the caller decides when to send which.
     */
    @FormUrlEncoded
    @POST("room/hostComeBack")
    Observable<ApiResult> roomHostComeBack(@Field("roomNo") String roomNo);

    @FormUrlEncoded
    @POST("room/hostLeave")
    Observable<ApiResult> roomHostLeave(@Field("roomNo") String roomNo);

    /**
     * Uses a leading-slash path from the host root. The decoded data is a plain list of
     * UserListBean.ContentBean, not the paged UserListBean that the other member lists return.
     */
    @FormUrlEncoded
    @POST("/room/applyJoinList")
    Observable<ApiResult<List<UserListBean.ContentBean>>> getApplyList(@Field("pageNo") Integer pageNo, @Field("pageSize") Integer pageSize);

    /**
     * Both values are primitive ints and always sent; for example, disableRoom(1234, 30) sends
     * roomNo=1234&disableMinute=30.
     */
    @FormUrlEncoded
    @POST("room/disableRoom")
    Observable<ApiResult> disableRoom(@Field("roomNo") int roomNo, @Field("disableMinute") int disableMinute);

    @POST("gift/give")
    Observable<ApiResult<SendGiftBean>> sendGift(@Body ApiRequest gson);

    /**
     * giftType and modelType are Strings, so a null drops the field, while an empty string sends
     * the field with no value. These two cases produce different form bodies.
     */
    @FormUrlEncoded
    @POST("gift/list")
    Observable<ApiResult<List<GiftListBean>>> getGiftList(@Field("giftType") String giftType, @Field("modelType") String modelType);

    /**
     * The whole request object travels as one form field holding a string, so the caller must
     * serialize it to text first. The field name giveGiftToMemberListReqDto is what the server
     * receives.
     */
    @FormUrlEncoded
    @POST("gift/giveGiftToMemberList")
    Observable<ApiResult<GiftSentInfo>> giveGiftToMemberList(@Field("giveGiftToMemberListReqDto") String giveGiftToMemberListReqDto);

    /**
     * The data is a list of rows, each a list of untyped values, so every cell must be cast by its
     * position. getEnergyRank below declares the same shape.
     */
    @POST("gift/giveRanking/v2")
    Observable<ApiResult<List<List<Object>>>> getGiveRanking(@Body ApiRequest gson);

    @POST("gift/energy/v2")
    Observable<ApiResult<List<List<Object>>>> getEnergyRank(@Body ApiRequest gson);

    @POST("gift/contribution/v2")
    Observable<ApiResult<ContributeBean>> getContributeList(@Body ApiRequest gson);

    /**
     * The declared type is an unbounded list, so its length is set only by the server response.
     */
    @POST("gift/contribution/top3")
    Observable<ApiResult<List<GiftTopThreeBean>>> getContributeTopThree(@Body ApiRequest gson);

    /**
     * A POST that takes no arguments and sends no body, which Retrofit accepts.
     */
    @POST("gift/guidedGiftInfo")
    Observable<ApiResult<GiftListBean>> getGuidedGiftInfo();

    /**
     * openConnect and closeConnect both return UserListBean data, so either change hands back a
     * member list.
     */
    @POST("connectRoom/open")
    Observable<ApiResult<UserListBean>> openConnect(@Body ApiRequest gson);

    @POST("connectRoom/close")
    Observable<ApiResult<UserListBean>> closeConnect(@Body ApiRequest gson);

    @POST("connectRoom/voice")
    Observable<ApiResult> voiceConnectRoom(@Body ApiRequest gson);

    @POST("connectRoom/video")
    Observable<ApiResult> videoConnectRoom(@Body ApiRequest gson);

    /**
     * connectApply and cancelConnect both expect LinkPersonalBean data from their ApiRequest
     * bodies.
     */
    @POST("connectRoom/apply")
    Observable<ApiResult<LinkPersonalBean>> connectApply(@Body ApiRequest gson);

    @POST("connectRoom/cancelApply")
    Observable<ApiResult<LinkPersonalBean>> cancelConnect(@Body ApiRequest gson);

    /**
     * getConnectList returns a list of LinkingBean, while getApplyConnectList returns
     * MicWaitingListBeen, so the two lists have different shapes.
     */
    @POST("connectRoom/list")
    Observable<ApiResult<List<LinkingBean>>> getConnectList(@Body ApiRequest gson);

    @POST("connectRoom/applyList")
    Observable<ApiResult<MicWaitingListBeen>> getApplyConnectList(@Body ApiRequest gson);

    @POST("mission/hostMissionSendBroadcast")
    Observable<ApiResult> sendHostMission(@Body ApiRequest gson);

    /**
     * getHostDayMission and getDayMission are bodiless POSTs that return the same DayMissionBean
     * type from different paths.
     */
    @POST("mission/hostDayMissionList")
    Observable<ApiResult<DayMissionBean>> getHostDayMission();

    @POST("mission/dayMissionList")
    Observable<ApiResult<DayMissionBean>> getDayMission();

    @POST("mission/newComerMissionList")
    Observable<ApiResult<NoviceMissionBean>> newComerMissionList();

    @POST("mission/receiveMissionGift")
    Observable<ApiResult<List<GiftReceiveBean>>> receiveMissionGift(@Query("missionRecordId") int missionRecordId);

    /**
     * All four values go in the query string, and Retrofit URL-encodes the Strings. A null
     * missionIdentify or extraParam is left out, while the int roomId and roomNo are always
     * present.
     */
    @POST("mission/missionProcessNotify")
    Observable<ApiResult> missionProcessNotify(@Query("missionIdentify") String missionIdentify, @Query("roomId") int roomId, @Query("roomNo") int roomNo, @Query("extraParam") String extraParam);

    @POST("luckBox/getLuckBoxCurrentNew")
    Observable<ApiResult<TreasureLuckBoxInfo>> getLuckBoxInfo();

    /**
     * One of the few GET calls, and it takes no parameters.
     */
    @GET("mission/getWatchOpenMissionConfig")
    Observable<ApiResult<WatchOpenConfigBean>> getWatchOpenConfig();

    /**
     * pkMatch, pkStart and pkClose take no arguments; pkMatch and pkStart both expect LivePKInfo
     * data.
     */
    @POST("pk/match")
    Observable<ApiResult<LivePKInfo>> pkMatch();

    @POST("pk/start")
    Observable<ApiResult<LivePKInfo>> pkStart();

    @POST("pk/close/v2")
    Observable<ApiResult> pkClose();

    /**
     * reason is a String form field, so a null reason leaves an empty form body.
     */
    @FormUrlEncoded
    @POST("pk/failed")
    Observable<ApiResult> pkFailed(@Field("reason") String reason);

    /**
     * Uses pageNo then pageSize, the usual order here, in contrast to the followMember paging
     * calls.
     */
    @FormUrlEncoded
    @POST("pk/roomList")
    Observable<ApiResult<List<HomePkInfo>>> getPKList(@Field("pageNo") Integer pageNo, @Field("pageSize") Integer pageSize);

    @POST("pk/cancelMatch")
    Observable<ApiResult> cancelPKMatch();

    /**
     * Takes roomNo as an Integer form field and returns the same LivePKInfo type as pkMatch and
     * pkStart.
     */
    @FormUrlEncoded
    @POST("pk/info")
    Observable<ApiResult<LivePKInfo>> getPKInfo(@Field("roomNo") Integer roomNo);

    /**
     * Returns a LivePKHistoryWrapper rather than a bare list.
     */
    @FormUrlEncoded
    @POST("pk/history")
    Observable<ApiResult<LivePKHistoryWrapper>> getPKHistory(@Field("pageNo") Integer pageNo, @Field("pageSize") Integer pageSize);

    /**
     * Uses the same GiftListBean type as getGiftList, so bag items and listed gifts share one
     * model.
     */
    @POST("memberBag/bagDetail")
    Observable<ApiResult<List<GiftListBean>>> getMemberBagList();

    @POST("memberBag/sendGift")
    Observable<ApiResult<SendGiftBean>> sendBag(@Body ApiRequest gson);

    /**
     * Like giveGiftToMemberList, the request object is sent already serialized in a single form
     * field, here named reqDtoStr.
     */
    @FormUrlEncoded
    @POST("memberBag/sendGiftToMemberList")
    Observable<ApiResult<GiftSentInfo>> sendBagGiftToMemberList(@Field("reqDtoStr") String reqDtoStr);

    /**
     * A GET with the token passed in as a header parameter; a null token omits the header.
     */
    @GET("memberLabel/list")
    Observable<ApiResult<List<MemberLabel>>> getMemberLabels(@Header("token") String token);

    /**
     * labelIds is one String query parameter, so several ids must be joined into it by the caller
     * before the call.
     */
    @GET("memberLabel/save")
    Observable<ApiResult> saveMemberLabels(@Header("token") String token, @Query("labelIds") String labelIds);


    /**
     * area is a String field, and a null area is left out of the form.
     */
    @FormUrlEncoded
    @POST("language/list")
    Observable<ApiResult<List<CountryCode>>> getCountryCodeList(@Field("area") String area);

    @GET("roomLabel/list")
    Observable<ApiResult<List<RoomLabel>>> getRoomLabel(@Header("token") String token);


    /**
     * The calls from here through sendLoginCode post an ApiRequest body. All expect LoginBean data
     * except thirdBind and sendLoginCode, which return raw results.
     */
    @POST("member/register/v2")
    Observable<ApiResult<LoginBean>> registerV2(@Body ApiRequest gson);

    /**
     * The leading slash makes this resolve from the host root, unlike registerV2.
     */
    @POST("/member/register/thirdParty")
    Observable<ApiResult<LoginBean>> thirdRegister(@Body ApiRequest gson);

    @POST("member/thirdBindPhone")
    Observable<ApiResult> thirdBind(@Body ApiRequest gson);

    @POST("login")
    Observable<ApiResult<LoginBean>> login(@Body ApiRequest gson);

    @POST("login/account")
    Observable<ApiResult<LoginBean>> accountLogin(@Body ApiRequest gson);

    @POST("login/send/v3")
    Observable<ApiResult> sendLoginCode(@Body ApiRequest gson);


    @POST("member/memberDetail")
    Observable<ApiResult<MemberDetailBean>> getMemberDetail(@Body ApiRequest gson);

    /**
     * Takes the same body type as getMemberDetail but returns UserBean rather than
     * MemberDetailBean.
     */
    @POST("member/personalDetail")
    Observable<ApiResult<UserBean>> getPersonalDetail(@Body ApiRequest logic);

    @POST("member/indexSearch")
    Observable<ApiResult<SearchBean>> searchMember(@Body ApiRequest gson);

    /**
     * All three fields are Strings, and each null one is left out, so checkCode(phone, code, null)
     * sends no country field.
     */
    @FormUrlEncoded
    @POST("member/checkCode")
    Observable<ApiResult> checkCode(@Field("phone") String phone, @Field("code") String code, @Field("country") String country);

    @POST("member/resetPassword")
    Observable<ApiResult> resetPsd(@Body ApiRequest gson);

    @POST("member/checkPhone")
    Observable<ApiResult<CheckPhone>> checkPhone(@Body ApiRequest gson);

    @POST("member/reSetPayPassword")
    Observable<ApiResult> resetPayPassword(@Body ApiRequest gson);

    /**
     * The Java parameter type is sent under the form name codeSource. The form name, not the
     * parameter name, is what reaches the server.
     */
    @FormUrlEncoded
    @POST("member/register/send/v3")
    Observable<ApiResult> sendRegisterCode(@Field("phone") String phone, @Field("areaCode") String areaCode, @Field("codeSource") Integer type);

    /**
     * Returns a list of EditUserImageBean, while headImageSet and delHeadImage return raw results.
     */
    @POST("member/uploadHeadImage")
    Observable<ApiResult<List<EditUserImageBean>>> uploadHeadImage(@Body ApiRequest gson);

    @POST("member/headImageExchange")
    Observable<ApiResult> headImageSet(@Body ApiRequest gson);

    @POST("member/update")
    Observable<ApiResult> updateMember(@Body ApiRequest gson);

    /**
     * content and toRongCloudUserId are form fields, so the message text is URL-encoded into the
     * form body by Retrofit.
     */
    @FormUrlEncoded
    @POST("member/checkAndPurchasePrivateMessage")
    Observable<ApiResult> checkFreeCount(@Field("content") String content, @Field("toRongCloudUserId") String toRongCloudUserId);

    @POST("member/privateLetterList")
    Observable<ApiResult<PrivateLetterListBean>> getPrivateLetterList(@Body ApiRequest gson);

    /**
     * getRtm and getRongCloudToken are bodiless POSTs that return SDKToken.
     */
    @POST("member/getRtmToken")
    Observable<ApiResult<SDKToken>> getRtm();

    @POST("member/delHeadImage")
    Observable<ApiResult> delHeadImage(@Body ApiRequest gson);

    @POST("member/setPayPassword")
    Observable<ApiResult> setPayPassword(@Body ApiRequest gson);

    @POST("member/levelInfo")
    Observable<ApiResult<UserLevelBean>> getLevelInfo();

    /**
     * The data is declared as a String.
     */
    @POST("member/bindPhoneNumber")
    Observable<ApiResult<String>> bindPhoneNumber(@Body ApiRequest gson);

    @POST("member/checkBindPhoneNumber")
    Observable<ApiResult<WalletIsPhoneBind>> walletIsPhoneBind();

    @POST("member/blackList")
    Observable<ApiResult<BlackListBean>> getBlackList(@Body ApiRequest gson);

    @POST("member/getRongCloudToken")
    Observable<ApiResult<SDKToken>> getRongCloudToken();

    /**
     * memberId is a String here, while many member ids elsewhere are Integer; on the wire both are
     * plain text.
     */
    @FormUrlEncoded
    @POST("member/checkChaterStatus")
    Observable<ApiResult<ChaterStatusBeen>> checkChaterStatus(@Field("memberId") String memberId);

    @FormUrlEncoded
    @POST("member/queryPrivateMessageFreeCountByUserId")
    Observable<ApiResult<MessageFreeCountBean>> queryPrivateMessageFreeCount(@Field("toRongCloudUserId") String toRongCloudUserId);

    /**
     * withdrawId is a Long, and a null one is omitted. bankInfo is a single String field, so any
     * structure inside it is built by the caller.
     */
    @FormUrlEncoded
    @POST("member/bindWithdrawBankInfo")
    Observable<ApiResult> bindWithdrawBankInfo(@Field("areaCode") String areaCode, @Field("phone") String phone, @Field("bankInfo") String bankInfo, @Field("withdrawId") Long withdrawId);

    @POST("monitor/feedback")
    Observable<ApiResult> sendFeedBack(@Body ApiRequest gson);

    /**
     * type and roomType are boxed form fields, so passing null for roomType sends only type.
     */
    @FormUrlEncoded
    @POST("gift/receiveRanking")
    Observable<ApiResult<RankInfoWrapper>> getCenterRanking(@Field("type") Integer type, @Field("roomType") Integer roomType);

    @FormUrlEncoded
    @POST("gift/rankingForInvitation")
    Observable<ApiResult<List<ContactBean>>> getInvitationRanking(@Field("roomNo") Integer roomNo);

    /**
     * A GET with three query parameters. For example, getRoomReceiveRanking(1234, 1, 20) requests
     * gift/roomReceiveRanking?roomNo=1234&pageNo=1&pageSize=20, and a null value drops its key.
     */
    @GET("gift/roomReceiveRanking")
    Observable<ApiResult<RoomReceiveRanking>> getRoomReceiveRanking(@Query("roomNo") Integer roomNo,
                                                                   @Query("pageNo") Integer pageNo,
                                                                   @Query("pageSize") Integer pageSize);

    /**
     * appealId is a String form field, while memberWithdrawAppeal below posts a JSON body instead.
     */
    @FormUrlEncoded
    @POST("appeal/memberWithdrawAppealDetail")
    Observable<ApiResult<AppealInfo>> memberWithdrawAppealDetail(@Field("appealId") String appealId);

    @POST("appeal/memberWithdrawAppeal")
    Observable<ApiResult> memberWithdrawAppeal(@Body ApiRequest gson);

    @POST("charge/getChargeData/v2")
    Observable<ApiResult<UserChargeData>> getChargeData();

    /**
     * The Java names and form names differ: sku is sent as purchaseinfo and purchaseToken as
     * transactionid, while signature, productid and remark keep matching names. Passing arguments
     * by their Java meaning in the wrong position would put values under the wrong server field.
     */
    @FormUrlEncoded
    @POST("charge/googlePayCallBack2")
    Observable<ApiResult> googlePayCallBack2(@Field("signature") String signature, @Field("purchaseinfo") String sku, @Field("transactionid") String purchaseToken, @Field("productid") String productId, @Field("remark") String remark);

    @POST("charge/getProductList")
    Observable<ApiResult<ChargeRule>> getProductList(@Body ApiRequest gson);

    /**
     * Takes five fields in a fixed order. money and moneyUnit are Strings, so an amount is sent
     * exactly as the caller formats it, and the order number comes back as a Long.
     * getCodaPayOrderNo below takes the same fields but returns a CodaPayBean.
     */
    @FormUrlEncoded
    @POST("charge/getOrderNo/v2")
    Observable<ApiResult<Long>> getOrderNo(@Field("changeId") Integer changeId, @Field("money") String money, @Field("buyAmount") Integer buyAmount, @Field("payType") Integer payType, @Field("moneyUnit") String moneyUnit);

    @FormUrlEncoded
    @POST("charge/getCodaPayOrderNo")
    Observable<ApiResult<CodaPayBean>> getCodaPayOrderNo(@Field("changeId") Integer changeId, @Field("money") String money, @Field("buyAmount") Integer buyAmount, @Field("payType") Integer payType, @Field("moneyUnit") String moneyUnit);

    @POST("charge/getMemberBalance")
    Observable<ApiResult<MemberBalanceInfo>> getMemberBalance();

    /**
     * A GET without parameters.
     */
    @GET("charge/getDayChargeActivityInfo")
    Observable<ApiResult<DayChargeBean>> getDayChargeActivityInfo();

    @POST("charge/diamondLog")
    Observable<ApiResult<OrderHistoryPageBean>> getDiamondLog(@Body ApiRequest gson);

    @POST("charge/exchangeDiamond")
    Observable<ApiResult> exchangeDiamond(@Body ApiRequest gson);

    /**
     * getWithDrawDetail and getWithDrawDetail1 hit the same path with the same result type. The
     * first sends an ApiRequest body and the second a form field memberWithdrawId, so the server
     * receives different content types for the two.
     */
    @POST("charge/memberWithdrawDetail")
    Observable<ApiResult<WithDrawDetailBean>> getWithDrawDetail(@Body ApiRequest gson);

    @FormUrlEncoded
    @POST("charge/memberWithdrawDetail")
    Observable<ApiResult<WithDrawDetailBean>> getWithDrawDetail1(@Field("memberWithdrawId") String memberWithdrawId);

    /**
     * memberWithdrawId is a String form field, so a null value sends an empty form.
     */
    @FormUrlEncoded
    @POST("charge/memberWithdrawConfirmsReceipt")
    Observable<ApiResult> memberWithdrawConfirmsReceipt(@Field("memberWithdrawId") String memberWithdrawId);

    @POST("sysAdvertise/list")
    Observable<ApiResult<List<BannerBean>>> queryHomePageBannerList(@Body ApiRequest gson);

    /**
     * The contacts calls use leading slashes and share ContactListBean data, except getLiveRemind,
     * which expects a single Integer. This method differs from getFollowMemberList on
     * room/followMemberList/v2 in both path and result type.
     */
    @POST("/contacts/followMemberList")
    Observable<ApiResult<ContactListBean>> getFollowMemberList1(@Body ApiRequest logic);

    @POST("/contacts/friendList")
    Observable<ApiResult<ContactListBean>> getFriendList(@Body ApiRequest logic);

    @POST("/contacts/fanMemberList")
    Observable<ApiResult<ContactListBean>> getFanMemberList(@Body ApiRequest logic);

    @POST("/contacts/LiveRemind")
    Observable<ApiResult<Integer>> getLiveRemind(@Body ApiRequest logic);

    /**
     * queryGoldWithdrawRule and goldWithdrawCheck take no arguments, while goldWithdraw sends its
     * request in an ApiRequest body and returns WithDrawChargeGoldBean.
     */
    @POST("charge/queryGoldWithdrawRule")
    Observable<ApiResult<WalletGoldRuleBean>> queryGoldWithdrawRule();

    @POST("charge/goldWithdraw")
    Observable<ApiResult<WithDrawChargeGoldBean>> goldWithdraw(@Body ApiRequest logic);

    @POST("charge/goldWithdrawListV2")
    Observable<ApiResult<WalletWithDrawHistoryDataBean>> goldWithdrawListV2(@Body ApiRequest logic);

    /**
     * The method named diamondListV2 calls the path charge/coinToDiamondLog; the path, not the
     * method name, picks the server route.
     */
    @POST("charge/coinToDiamondLog")
    Observable<ApiResult<WalletWithDrawHistoryDiamondDataBean>> diamondListV2(@Body ApiRequest logic);

    @POST("charge/goldWithdrawCheck")
    Observable<ApiResult<GoldWithDrawCheckBean>> goldWithdrawCheck();

    /**
     * The voice-room calls share the api-voice/ prefix without a leading slash, so they resolve
     * under the base URL path. This one is a GET with roomNo in the query string.
     */
    @GET("api-voice/room/adminList")
    Observable<ApiResult<List<RoomAdminInfo>>> getVoiceRoomAdminList(@Query("roomNo") Integer roomNo);

    /**
     * Most api-voice/room calls send roomNo as an Integer form field, and a null roomNo leaves the
     * form without it.
     */
    @FormUrlEncoded
    @POST("api-voice/room/info")
    Observable<ApiResult<LiveMultiAudioInfo>> getVoiceRoomInfo(@Field("roomNo") Integer roomNo);

    @FormUrlEncoded
    @POST("api-voice/room/join")
    Observable<ApiResult<MultiAudioJoinWrapper>> joinVoiceRoom(@Field("roomNo") Integer roomNo);

    @FormUrlEncoded
    @POST("api-voice/room/leave")
    Observable<ApiResult> leaveVoiceRoom(@Field("roomNo") Integer roomNo);

    /**
     * Sends one heartbeat per call, like updateRoomHeartTime, so repeating it is up to the caller.
     */
    @FormUrlEncoded
    @POST("api-voice/room/heart")
    Observable<ApiResult> sendVoiceRoomHeart(@Field("roomNo") Integer roomNo);

    /**
     * introduction is a String field, so a null one is omitted and the request carries only
     * roomNo.
     */
    @FormUrlEncoded
    @POST("api-voice/room/edit")
    Observable<ApiResult> editVoiceRoom(@Field("roomNo") Integer roomNo, @Field("introduction") String introduction);

    @FormUrlEncoded
    @POST("api-voice/room/micInfo")
    Observable<ApiResult<List<LiveSeatInfo>>> getMicInfo(@Field("roomNo") Integer roomNo);

    /**
     * lockSeat, unlockSeat and linkSeat take seatIndex first and roomNo second, the reverse of the
     * roomNo-first order of kickOutMic and the role calls below. Since both are Integer, swapped
     * arguments still compile and send the wrong values. For example, lockSeat(3, 1234) sends
     * seatIndex=3&roomNo=1234.
     */
    @FormUrlEncoded
    @POST("api-voice/room/lock")
    Observable<ApiResult<EncryptedInfo>> lockSeat(@Field("seatIndex") Integer seatIndex, @Field("roomNo") Integer roomNo);

    @FormUrlEncoded
    @POST("api-voice/room/unlock")
    Observable<ApiResult<EncryptedInfo>> unlockSeat(@Field("seatIndex") Integer seatIndex, @Field("roomNo") Integer roomNo);

    @FormUrlEncoded
    @POST("api-voice/room/link")
    Observable<ApiResult<EncryptedInfo>> linkSeat(@Field("seatIndex") Integer seatIndex, @Field("roomNo") Integer roomNo);

    /**
     * Sends only roomNo and returns a raw ApiResult, unlike the seat calls around it, which return
     * EncryptedInfo.
     */
    @FormUrlEncoded
    @POST("api-voice/room/offLink")
    Observable<ApiResult> offLink(@Field("roomNo") Integer roomNo);

    /**
     * kickOutMic and the four host and admin role calls below all send roomNo then memberId, and
     * each returns EncryptedInfo data.
     */
    @FormUrlEncoded
    @POST("api-voice/room/kickoutMic")
    Observable<ApiResult<EncryptedInfo>> kickOutMic(@Field("roomNo") Integer roomNo, @Field("memberId") Integer memberId);

    @FormUrlEncoded
    @POST("api-voice/room/setHost")
    Observable<ApiResult<EncryptedInfo>> setVoiceRoomHost(@Field("roomNo") Integer roomNo, @Field("memberId") Integer memberId);

    @FormUrlEncoded
    @POST("api-voice/room/revokeHost")
    Observable<ApiResult<EncryptedInfo>> revokeVoiceRoomHost(@Field("roomNo") Integer roomNo, @Field("memberId") Integer memberId);

    @FormUrlEncoded
    @POST("api-voice/room/setAdmin")
    Observable<ApiResult<EncryptedInfo>> setVoiceRoomAdmin(@Field("roomNo") Integer roomNo, @Field("memberId") Integer memberId);

    @FormUrlEncoded
    @POST("api-voice/room/revokeAdmin")
    Observable<ApiResult<EncryptedInfo>> revokeVoiceRoomAdmin(@Field("roomNo") Integer roomNo, @Field("memberId") Integer memberId);

    @POST("dynamic/dynamicApi/createDynamic")
    Observable<ApiResult> createDynamic(@Body ApiRequest gson);

    @POST("dynamic/dynamicApi/deleteDynamic")
    Observable<ApiResult> deleteDynamic(@Body ApiRequest gson);

    @POST("dynamic/dynamicApi/getDynamicDetail")
    Observable<ApiResult<DynamicDetail>> getDynamicDetail(@Body ApiRequest gson);

    /**
     * The V2 list takes a body and returns DynamicItem entries. The V3 list below takes form
     * fields and returns DynamicSquareBean entries, so the two versions are not interchangeable.
     */
    @POST("dynamic/dynamicApi/getMemberDynamiclistV2")
    Observable<ApiResult<List<DynamicItem>>> getMemberDynamicListV2(@Body ApiRequest gson);

    /**
     * Takes no pageNo field, so paging here depends only on type, dynamicId and pageSize.
     */
    @FormUrlEncoded
    @POST("dynamic/dynamicApi/getMemberDynamiclist/V3")
    Observable<ApiResult<List<DynamicSquareBean>>> getMemberDynamicListV3(@Field("type") Integer type, @Field("dynamicId") Integer dynamicId, @Field("pageSize") Integer pageSize);

    /**
     * memberId, pageNo and pageSize are Strings here, unlike the Integer paging elsewhere. On the
     * wire, pageNo "1" and Integer 1 both become pageNo=1. The result is wrapped in PageResult.
     */
    @FormUrlEncoded
    @POST("dynamic/dynamicApi/personalDynamicList")
    Observable<ApiResult<PageResult<UserDynamicItem>>> getPersonalDynamicList(@Field("memberId") String memberId, @Field("pageNo") String pageNo, @Field("pageSize") String pageSize);

    /**
     * Paged with pageNo then pageSize, and returns a plain list of NearByBean rather than a
     * PageResult.
     */
    @FormUrlEncoded
    @POST("dynamic/dynamicApi/getNearByMemberDynamiclist")
    Observable<ApiResult<List<NearByBean>>> getNearByDynamicList(@Field("pageNo") Integer pageNo, @Field("pageSize") Integer pageSize);

    @POST("dynamic/dynamicApi/dynamicPraise")
    Observable<ApiResult> praiseDynamic(@Body ApiRequest gson);

    @POST("dynamic/dynamicApi/dynamicReportV2")
    Observable<ApiResult> reportDynamic(@Body ApiRequest gson);

    @POST("dynamic/dynamicApi/doComment")
    Observable<ApiResult> doComment(@Body ApiRequest gson);

    @POST("dynamic/dynamicApi/deleteComment")
    Observable<ApiResult> deleteComment(@Body ApiRequest gson);

    /**
     * The v2 segment sits in the middle of this path, and the result is a PageResult of
     * DynamicComment.
     */
    @POST("dynamic/dynamicApi/v2/dynamicCommentList")
    Observable<ApiResult<PageResult<DynamicComment>>> getDynamicCommentList(@Body ApiRequest gson);

    @POST("dynamic/dynamicApi/getDynamicMessageList")
    Observable<ApiResult<PageResult<DynamicMessageDto>>> getDynamicMessageList(@Body ApiRequest gson);

    /**
     * Takes three Integer fields, and any null one is omitted. The data is declared Void.
     */
    @FormUrlEncoded
    @POST("dynamic/dynamicApi/clickDynamicMessage")
    Observable<ApiResult<Void>> clickDynamicMessage(@Field("type") Integer type, @Field("operationId") Integer operationId, @Field("dynamicId") Integer dynamicId);

    /**
     * A bodiless POST that returns UnreadMessage.
     */
    @POST("dynamic/dynamicApi/getUnreadDynamicMessageCount")
    Observable<ApiResult<UnreadMessage>> getUnreadDynamicMessageCount();

    @POST("dynamic/dynamicApi/topicList")
    Observable<ApiResult<List<Topic>>> getTopicList(@Body ApiRequest gson);

    /**
     * topicId is an Integer form field, while getDynamicByTopicId below takes an ApiRequest body
     * instead.
     */
    @FormUrlEncoded
    @POST("dynamic/dynamicApi/getTopicDetail")
    Observable<ApiResult<TopicDetailDto>> getTopicDetail(@Field("topicId") Integer topicId);

    @POST("dynamic/dynamicApi/getDynamicByTopicId")
    Observable<ApiResult<PageResult<DynamicListDto>>> getDynamicByTopicId(@Body ApiRequest gson);

    /**
     * The fan-club calls all sit under fansClub/fans. Apart from doneFansTask and
     * getBrandPriceList, each posts an ApiRequest body.
     */
    @POST("fansClub/fans/fansBrandList")
    Observable<ApiResult<FansBrandListDto>> getFansBrandList(@Body ApiRequest gson);

    @POST("fansClub/fans/brandDetail")
    Observable<ApiResult<FansBrandDetailDto>> getFansBrandDetail(@Body ApiRequest gson);

    @POST("fansClub/fans/brandBagList")
    Observable<ApiResult<FansBrandBagListDto>> getFansBrandBagList(@Body ApiRequest gson);

    @POST("fansClub/fans/fansTop")
    Observable<ApiResult<FansTopsDto>> getFansTop(@Body ApiRequest gson);

    @POST("fansClub/fans/retrieveFansBrand")
    Observable<ApiResult<Void>> retrieveFansBrand(@Body ApiRequest gson);

    @POST("fansClub/fans/fansClubFlush")
    Observable<ApiResult<FansFlushDto>> flushFansClub(@Body ApiRequest gson);

    @POST("fansClub/fans/buyBrandBag")
    Observable<ApiResult> buyBrandBag(@Body ApiRequest gson);

    /**
     * buyFansBrand returns FansBrandDetailDto, the same type as getFansBrandDetail, while
     * buyBrandBag returns a raw result.
     */
    @POST("fansClub/fans/buyBrand")
    Observable<ApiResult<FansBrandDetailDto>> buyFansBrand(@Body ApiRequest gson);

    @POST("fansClub/fans/setClub")
    Observable<ApiResult<Void>> setFansClub(@Body ApiRequest gson);

    /**
     * taskTag and fbUuid are String form fields, and each null one is left out.
     */
    @FormUrlEncoded
    @POST("fansClub/fans/doneTask")
    Observable<ApiResult> doneFansTask(@Field("taskTag") String taskTag, @Field("fbUuid") String fbUuid);

    @POST("fansClub/fans/brandPriceList")
    Observable<ApiResult<List<FansBrandDefDetailDto>>> getBrandPriceList();

    /**
     * The equipment calls use a leading slash except getMyEquipmentIds, whose relative path
     * resolves under the base URL path. The two forms reach the same route only when the base URL
     * has no path.
     */
    @POST("/equipmentApi/getEquipmentBuySelection")
    Observable<ApiResult<List<EqumentPeroidBean>>> getEquipmentBuySelection(@Body ApiRequest gson);

    @POST("/equipmentApi/getEquipmentShop")
    Observable<ApiResult<EquipmentListBean>> getEquipmentShop(@Body ApiRequest gson);

    /**
     * The data is a list of Integer ids rather than full equipment records.
     */
    @POST("equipmentApi/getMyEquipmentIds")
    Observable<ApiResult<List<Integer>>> getMyEquipmentIds(@Body ApiRequest gson);

    @POST("/equipmentApi/getMyEquipments")
    Observable<ApiResult<EquipmentListDataBean>> getMyEquipments(@Body ApiRequest gson);

    /**
     * buyEquipment, useEquipment and cancelEquipmentAutoUse all declare Void data.
     */
    @POST("/equipmentApi/buyEquipment")
    Observable<ApiResult<Void>> buyEquipment(@Body ApiRequest gson);

    @POST("/equipmentApi/useEquipment")
    Observable<ApiResult<Void>> useEquipment(@Body ApiRequest gson);

    @POST("/equipmentApi/cancelEquipmentAutoUse")
    Observable<ApiResult<Void>> cancelEquipmentAutoUse(@Body ApiRequest gson);

    /**
     * The VIP calls post ApiRequest bodies, except vipSubscriptionCallback.
     */
    @POST("vipApi/getVipNameList")
    Observable<ApiResult<List<ReqVipListBean>>> getVipNameList(@Body ApiRequest gson);

    @POST("vipApi/selectVipDetail")
    Observable<ApiResult<VipDetailBean>> getVipDetail(@Body ApiRequest gson);

    @POST("vipApi/getUpgradeDay")
    Observable<ApiResult<UpgradeDay>> getUpgradeDay(@Body ApiRequest gson);

    @POST("vipApi/buyVip")
    Observable<ApiResult<BuyVipBean>> buyVip(@Body ApiRequest gson);

    /**
     * purchaseToken and skuId are sent under form names equal to the parameter names, and the
     * result type, BuyVipBean, matches buyVip.
     */
    @FormUrlEncoded
    @POST("vipApi/vipSubscriptionCallback")
    Observable<ApiResult<BuyVipBean>> vipSubscriptionCallback(@Field("purchaseToken") String purchaseToken, @Field("skuId") String skuId);

    /**
     * The sign-in calls use leading slashes and send no arguments.
     */
    @POST("/sign/commonSignInGiftDetail")
    Observable<ApiResult<List<MemberSignProfitDetail>>> getSignInGiftDetail();

    @POST("/sign/querySignInfo")
    Observable<ApiResult<SignInfoBean>> querySignInfo();

    @POST("/sign/commonSignInV2")
    Observable<ApiResult<SignBean>> signIn();

    /**
     * A GET without parameters that returns a list of CrazyCarItemBean, while playCrazyCar posts
     * an ApiRequest body.
     */
    @GET("game/gameApi/getCrazyCarItemList")
    Observable<ApiResult<List<CrazyCarItemBean>>> getCrazyCarItemList();

    @POST("game/gameApi/playCrazyCar")
    Observable<ApiResult<PlayCrazyCarResultBean>> playCrazyCar(@Body ApiRequest gson);

    /**
     * gameType is a primitive int, so it is always in the query string. For example,
     * getRoomGameInfo(2) calls game/gameApi/getRoomGameInfo?gameType=2.
     */
    @GET("game/gameApi/getRoomGameInfo")
    Observable<ApiResult<GameRewardBeen>> getRoomGameInfo(@Query("gameType") int gameType);

    /**
     * Both gameType and roomNo are primitive ints sent as query parameters on a GET.
     */
    @GET("game/gameApi/roomGameDrawRequest")
    Observable<ApiResult<GameDrawResultBeen>> roomGameDrawRequest(@Query("gameType") int gameType, @Query("roomNo") int roomNo);

    /**
     * roomId is a primitive int, so it is always sent.
     */
    @FormUrlEncoded
    @POST("hostTask/getHostTaskInfo")
    Observable<ApiResult<RespTaskInfo>> getHostTaskInfo(@Field("roomId") int roomId);

    /**
     * boxId is a primitive int, and the data is a list of PushTaskBoxGiftItem.
     */
    @FormUrlEncoded
    @POST("hostTask/hostOpenBox")
    Observable<ApiResult<List<PushTaskBoxGiftItem>>> hostOpenBox(@Field("boxId") int boxId);

    /**
     * Uses a leading-slash path with fields in pageNo, pageSize, memberId order, and a null
     * memberId is left out.
     */
    @FormUrlEncoded
    @POST("/memberPrivateInfo/getMemberPrivateImage")
    Observable<ApiResult<List<ImagesBean>>> getMemberPrivateImage(@Field("pageNo") Integer pageNo, @Field("pageSize") Integer pageSize, @Field("memberId") Integer memberId);

    /**
     * images is one String field, so several images must be packed into that string by the caller.
     */
    @FormUrlEncoded
    @POST("/memberPrivateInfo/uploadPrivateImage")
    Observable<ApiResult> uploadPrivateImage(@Field("images") String images);

    @FormUrlEncoded
    @POST("/memberPrivateInfo/getMemberSocialAccount")
    Observable<ApiResult<SocialBean>> getMemberSocialAccount(@Field("memberId") Integer memberId);

    /**
     * Takes three String fields, and a null one drops its field, so uploadSocialAccount(x, null,
     * null) sends only facebook.
     */
    @FormUrlEncoded
    @POST("/memberPrivateInfo/uploadSocialAccount")
    Observable<ApiResult> uploadSocialAccount(@Field("facebook") String facebook, @Field("google") String google, @Field("whatsApp") String whatsApp);

    /**
     * action is an Integer query parameter, and the data is a single Integer.
     */
    @GET("common/actionFee")
    Observable<ApiResult<Integer>> getActionFee(@Query("action") Integer action);

    /**
     * startInitUser is bodiless, while startInitSys sends version as an Integer form field.
     */
    @POST("/version/startInitUser")
    Observable<ApiResult<StartInitUser>> startInitUser();

    @FormUrlEncoded
    @POST("/version/startInitSys")
    Observable<ApiResult<StartInitSys>> startInitSys(@Field("version") Integer version);

    /**
     * commitPosition and openSquareIm post ApiRequest bodies and return raw results.
     */
    @POST("square/api/positionCommit")
    Observable<ApiResult> commitPosition(@Body ApiRequest gson);

    @POST("square/api/imOpen")
    Observable<ApiResult> openSquareIm(@Body ApiRequest gson);

    /**
     * limit and page are Strings, in limit-then-page order, so "20" and "1" give limit=20&page=1.
     */
    @FormUrlEncoded
    @POST("square/api/imMatchList")
    Observable<ApiResult<List<SquareImMatchDto>>> getImMatchList(@Field("limit") String limit, @Field("page") String page);

    /** Square voice match: joins the match queue (9002: no matches left today). */
    @FormUrlEncoded
    @POST("square/api/voiceMatch/start")
    Observable<ApiResult<Object>> startVoiceMatch(@Field("matchType") Integer matchType, @Field("topicUuid") String topicUuid);

    /** The caller's match: status 0 matching, 1 matched, 2 none. */
    @POST("square/api/voiceMatch/info")
    Observable<ApiResult<VoiceMatchP>> getVoiceMatch();

    /**
     * A bodiless POST that, like getVoiceMatch, declares VoiceMatchP data.
     */
    @POST("square/api/voiceMatch/cancel")
    Observable<ApiResult<VoiceMatchP>> cancelVoiceMatch();

    /** The called member's answer to a match call: status 1 accepts, 0 refuses. */
    @FormUrlEncoded
    @POST("square/api/voiceMatch/submit")
    Observable<ApiResult<VoiceMatchP>> submitVoiceMatch(@Field("matchType") Integer matchType, @Field("memberId") Integer memberId, @Field("topicUuid") String topicUuid, @Field("status") Integer status);

    /** Buys one more match for diamonds (4005: too few). */
    @FormUrlEncoded
    @POST("square/api/voiceMatch/buy")
    Observable<ApiResult<Object>> buyVoiceMatch(@Field("type") Integer type);

    /**
     * topicUuid is a String form field, and the data is a TopicMatchB.
     */
    @FormUrlEncoded
    @POST("square/api/topic/change")
    Observable<ApiResult<TopicMatchB>> changeVoiceTopic(@Field("topicUuid") String topicUuid);

    /** The square page: online count, matches left, topic, recommended rooms; unFillGender 1 when the member has no gender. */
    @POST("square/api/info")
    Observable<ApiResult<com.velmenia.live.data.been.square.SquareInfoP>> getSquareInfo();

    /** Members shown around the square; refresh 1 starts over, 0 takes the next ones. */
    @FormUrlEncoded
    @POST("square/api/userList")
    Observable<ApiResult<List<com.velmenia.live.data.been.square.SquareUserB>>> getSquareUsers(@Field("refresh") Integer refresh, @Field("gender") Integer gender, @Field("matchType") Integer matchType, @Field("city") String city, @Field("position") String position);

    /** Likes a member met in the square; data.friendStatus is 1 once both have liked. */
    @FormUrlEncoded
    @POST("square/api/matchUser")
    Observable<ApiResult<java.util.Map<String, Object>>> matchSquareUser(@Field("memberId") Integer memberId, @Field("friendStatus") Integer friendStatus);

    /** A live room picked at random. */
    @POST("square/api/randomRoom")
    Observable<ApiResult<com.velmenia.live.data.been.square.RecoRoomB>> randomSquareRoom();

    /**
     * Uses a leading-slash path, and the data is declared as VersionBean.
     */
    @POST("/msg/sendMsg")
    Observable<ApiResult<VersionBean>> sendMsg(@Body ApiRequest gson);

    /**
     * Posts an ApiRequest body and returns a raw result.
     */
    @POST("report/create")
    Observable<ApiResult> createReport(@Body ApiRequest gson);

    /**
     * A GET from the host root with no parameters.
     */
    @GET("/star/share")
    Observable<ApiResult> share();

    /**
     * pageNo and pageSize are primitive ints, always in the query string. For example,
     * getSystemMessageList(1, 20) calls system/message/list?pageNo=1&pageSize=20.
     */
    @GET("system/message/list")
    Observable<ApiResult<SystemMsgListBean>> getSystemMessageList(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * The path starts with /api-push/, so unlike the api-voice calls it resolves from the host
     * root instead of under the base URL path.
     */
    @POST("/api-push/push/updatePushToken")
    Observable<ApiResult> updatePushToken(@Body ApiRequest gson);
}
