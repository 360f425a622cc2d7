/*
 * Holds the signed-in user's cached profile and login data, stores them in SharedPrefsUtil as
 * JSON, and exposes server-driven settings that are read one key at a time from the account-config
 * database. One shared instance is reached through InstanceHolder; logout swaps in a fresh
 * instance and wipes preferences. Incoming account config goes through saveAccountConfig, which
 * compares the stored version numbers with the new ones, clears the matching local caches, and
 * then writes the new config so later getters see it. A few methods also send network requests
 * whose results are not returned to the caller.
 */
package app.live;

import live.ApiParams;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.velmenia.live.core.utils.Injection;
import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.CountryCode;
import com.velmenia.live.data.been.LoginBean;
import com.velmenia.live.data.been.UserBean;
import com.velmenia.live.data.been.account.AccountConfigBean;
import com.velmenia.live.data.been.account.ConfigListBean;
import com.velmenia.live.data.been.account.UcAccountBean;
import com.velmenia.live.db.helper.DBAccountConfigHelper;
import com.velmenia.live.db.helper.DBMemberLabelHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import androidx.lifecycle.LifecycleOwner;

/**
 * @描述:提供app的配置
 */
public class AppConfig {

    /**
     * Filled lazily from preferences by getUserBean and replaced by saveUserBean; it is public, so
     * a direct write here changes memory only and is not persisted.
     */
    public UserBean mUserBean;

    /**
     * Cache for getLoginBean; saveLoginBean sets it and persists the same value.
     */
    public LoginBean mLoginBean;

    /**
     * Last list passed to selectCountryCode; null until then and held in memory only.
     */
    public List<CountryCode> mCountryCodes;

    /**
     * Delegates to InstanceHolder, so once logout replaces the instance, later callers get the new
     * one.
     */
    public static AppConfig getInstance() {
        return InstanceHolder.getInstance();
    }


    /**
     * A reference kept from before logout still points to the old instance and its cached beans.
     */
    public static class InstanceHolder {

        public static AppConfig instance;

        static {
            instance = new AppConfig();
        }

        public static AppConfig getInstance() {
            return instance;
        }

        /**
         * Returns its argument so the caller can use the new instance directly.
         */
        public static AppConfig setInstance(AppConfig instance) {
            InstanceHolder.instance = instance;
            return instance;
        }

    }

    /**
     * 获取用户信息
     */
    public UserBean getUserBean() {
        // Loads once from the stored JSON; if that yields null, the field stays null and the next
        // call tries again.
        if (mUserBean == null) {
            mUserBean = StaticMethodKt.fromJson2(SharedPrefsUtil.getInstance().getUserInfo(), UserBean.class);
        }
        return mUserBean;
    }

    /**
     * 把 json 字串转成 LoginBean 对象
     */
    public LoginBean getLoginBean() {
        if (mLoginBean == null) {
            String value = SharedPrefsUtil.getInstance().getLoginBean();
            // A missing or empty stored string leaves the cache null, so callers must handle null
            // until a login has been saved.
            if (value != null && value.length() > 0) {
                mLoginBean = StaticMethodKt.fromJson2(value,LoginBean.class);
            }
        }
        return mLoginBean;
    }

    /**
     * 设置用户信息
     *
     * @param userBean
     */
    public void saveUserBean(UserBean userBean) {
        // Updates memory and preferences together; the logged JSON is the same string that was
        // stored.
        mUserBean = userBean;
        String json = StaticMethodKt.toJson2(userBean);
        SharedPrefsUtil.getInstance().saveUserInfo(json);
        AppLogger.log("userBean刷新成功:" + json);
    }

    public final CountryCode getCountryCode() {
        String code = SharedPrefsUtil.getInstance().getCountryCode();
        CountryCode codeBean = new CountryCode();
        // A missing or empty entry, or JSON that throws while parsing, leaves the default blank
        // CountryCode in place.
        if (!TextUtils.isEmpty(code)) {
            try {
                codeBean = StaticMethodKt.fromJson2(code, CountryCode.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return codeBean;
    }

    /**
     * 保存国家的区域代码
     *
     * @param code
     */
    public void saveCountryCode(CountryCode code) {
        Log.i("tag", "saveAccountConfig:开始");
        // Null clears the stored entry to an empty string, which getCountryCode then turns back
        // into a blank CountryCode.
        if (code == null) {
            SharedPrefsUtil.getInstance().saveCountryCode("");
            return;
        }
        SharedPrefsUtil.getInstance().saveCountryCode(StaticMethodKt.toJson2(code));
    }

    /**
     * Nothing is cached: each call re-reads and re-parses preferences, so getLanguage4 and
     * getWebLanguage2 follow the last saveCountryCode.
     */
    public CountryCode getCurrentCountry() {
        return getCountryCode();
    }

    public String getLanguage4() {
        return getCurrentCountry().getLanguage();
    }

    public String getWebLanguage2() {
        return getCurrentCountry().getWebLanguage();
    }


    /**
     * Writes the login identity fields to separate preference keys and stores the whole bean as
     * JSON. It then copies the profile fields into the current UserBean (loaded from preferences,
     * or new if none) and saves that too, so getUserBean matches the login afterwards. value must
     * be non-null, and getId() fills both id and memberId.
     */
    public void saveLoginBean(@NotNull final LoginBean value) {
        this.mLoginBean = value;
        SharedPrefsUtil.getInstance().putUidAndToken(String.valueOf(value.getId()), value.getToken());
        SharedPrefsUtil.getInstance().saveRoomNo(String.valueOf(value.getRoomNo()));
        SharedPrefsUtil.getInstance().saveImSign(value.getSign());
        SharedPrefsUtil.getInstance().setRongCloudToken(value.getRongCloudToken());
        SharedPrefsUtil.getInstance().saveAdminImAccount(value.getAdminAccountIm());
        String json = StaticMethodKt.toJson2(value);
        SharedPrefsUtil.getInstance().saveLoginBean(json);
        UserBean userBean = getUserBean();
        if (userBean == null){
            userBean = new UserBean();
        }
        userBean.setId(value.getId());
        userBean.setMemberId(value.getId());
        userBean.setGender(value.getGender());
        userBean.setMemberLevel(value.getMemberLevel());
        userBean.setMissionGiftFlag(value.getMissionGiftFlag());
        userBean.setNewComerMissionFlag(value.getNewComerMissionFlag());
        userBean.setNickName(value.getNickName());
        userBean.setPhone(value.getPhone());
        userBean.setProfilePicture(value.getProfilePicture());
        userBean.setRealNameStatus(value.getRealNameStatus());
        userBean.setRoomNo(value.getRoomNo());
        // Converted to text by string concatenation before it is stored.
        userBean.setSignFlag(value.getSignFlag() + "");
        userBean.setSuperMember(value.getSuperMember());
        userBean.setVipLevel(value.getVipLevel());
        userBean.setFinanceLevel(value.getFinanceLevel());
        saveUserBean(userBean);
    }

    /**
     * Writes the same flag that isLogin reads and saveToken sets to false.
     */
    public void setSessionFlag(boolean value) {
        SharedPrefsUtil.getInstance().setFirstOperate(value);
    }

    /**
     * Null is ignored. The token is stored under the key that getAuthToken reads, and the flag
     * returned by isLogin is set to false.
     */
    public void saveToken(String value) {
        if (value == null) return;
        SharedPrefsUtil.getInstance().saveFirstVersion(String.valueOf(value));
        SharedPrefsUtil.getInstance().setFirstOperate(false);
    }

    public String getAuthToken() {
        return SharedPrefsUtil.getInstance().getFirstVersion();
    }

    public boolean isLogin() {
        return SharedPrefsUtil.getInstance().isFirstOperate();
    }

    /**
     * Swaps in a fresh instance so the cached beans are dropped, then clears preferences and sets
     * bindTips back to 0. The old instance keeps its fields, so code still holding it sees the
     * previous user.
     */
    public void logout() {
        InstanceHolder.setInstance(new AppConfig());
        SharedPrefsUtil.getInstance().resetData();
        SharedPrefsUtil.getInstance().putLong("bindTips",0);
    }


    /**
     * Fire-and-forget: the request runs on the schedulers from RxTransformers, failures go to
     * ErrorReporter.report, and the caller gets no result.
     */
    public void submitRequest(String roomNo) {
        ApiManager.getInstance().getApiService().submitRoomNo(ApiParams.getInstance().requestRoomNoSingle(roomNo))
                .compose(RxTransformers.applySchedulers())
                .subscribe(result -> {
                    int errcode = result.errcode;
                }, ErrorReporter::report);
    }

    /**
     * Same fire-and-forget pattern as submitRequest, sending the report fields built by ApiParams.
     */
    public void submitReport(String type,String beReportId,String reportContent) {
        ApiManager.getInstance().getApiService().sendFeedBack(ApiParams.getInstance().requestTitle(type,beReportId,reportContent))
                .compose(RxTransformers.applySchedulers())
                .subscribe(result -> {
                    int errcode = result.errcode;
                }, ErrorReporter::report);
    }

    /**
     * 判断是否开启充值反馈
     */
    public boolean isChargeFeedbackOpen() {
        ConfigListBean listBean = DBAccountConfigHelper.Companion.getInstance()
                .getConfigByType("CHARGE_FEEDBACK_OPEN");
        // True only when the entry exists and parses to 1; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException, as in every numeric getter below.
        return listBean != null && Integer.parseInt(listBean.getValue()) == 1;
    }

    /**
     * 获得充值反馈的url
     */
    public String getChargeFeedbackUrl() {
        ConfigListBean listBean = DBAccountConfigHelper.Companion.getInstance()
                .getConfigByType("CHARGE_FEEDBACK_URL");
         // Null when the entry is absent.
         return listBean == null ? null : listBean.getValue();
    }

    /**
     * 功能说明: 按类型获取配置的值, 没有配置时返回 "1"
     */
    public String getConfigValue(String type) {
        // A missing key yields "1" here, not null or an empty string.
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType(type);
        if (config != null) {
            return config.getValue();
        }
        return "1";
    }

    /**
     * 功能说明: 获取礼物版本
     */
    public String getGiftVersion() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("GIFT_VERSION");
        if (config != null) {
            return config.getValue();
        }
        return "";
    }

    /**
     * 功能说明: 获取签名版本
     */
    public String getSignVersion() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("SIGN_VERSION");
        if (config != null) {
            return config.getValue();
        }
        // Defaults to "1" when absent, whereas getGiftVersion and getVipVersion default to an
        // empty string.
        return "1";
    }

    /**
     * 功能说明: 获取VIP版本
     */
    public String getVipVersion() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("VIP_VERSION");
        if (config != null) {
            return config.getValue();
        }
        return "";
    }

    /**
     * 功能说明 获取充值规则的版本
     */
    public int getChargeRuleVersion() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("CHARGE_RULE_VERSION");
        if (config != null) {
            return Integer.parseInt(config.getValue());
        }
        // -1 when absent, so in applyAccountConfig an incoming version of 0 or more counts as
        // newer and clears the charge rules.
        return -1;
    }

    /**
     * 功能说明 获取分享配置
     */
    public String getAndroidShare() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("ANDROID_SHARE");
        if (config != null) {
            return config.getValue();
        }
        return null;
    }


    /**
     * 功能说明 获取坐骑的版本
     */
    public int getMountsVersion() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("MOUNTS_VERSION");
        if (config != null) {
            return Integer.parseInt(config.getValue());
        }
        return -1;
    }

    /**
     * 功能说明 是否开启礼物转盘andorid
     */
    public boolean isGameWheelIos() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("GAME_WHEEL_IOS");
        // On by default: an absent entry or a stored 1 gives true, and any other number gives
        // false; the next three checks follow the same rule.
        return config == null || Integer.parseInt(config.getValue()) == 1;
    }

    /**
     * 功能说明 是否开启砸蛋IOS Android
     */
    public boolean isGameGoldEggIos() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("GAME_GOLDEGG_IOS");
        return config == null || Integer.parseInt(config.getValue()) == 1;
    }

    public boolean isDayChargeActivityOpen() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("DAY_CHARGE_ACTIVITY_OPEN");
        return config == null || Integer.parseInt(config.getValue()) == 1;
    }

    /**
     * 功能说明 是否开启疯狂赛车
     */
    public boolean isCrazyCarOpen() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("CRAZY_CAR_OPEN");
        return config == null || Integer.parseInt(config.getValue()) == 1;
    }

    /**
     * 功能说明 提现是否开启
     */
    public boolean isWithdrawEnabled() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("WITHDRAW_ENABLE");
        // Off by default: true only when the entry exists with value 1.
        return config != null && Integer.parseInt(config.getValue()) == 1;
    }

    /**
     * 功能说明 Facebook分享是否开启
     */
    public boolean isFacebookShareEnabled() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("FACEBOOK_SHARE_ENABLE");
        // True only when the entry exists and equals 0, the reverse of the 1-means-on checks.
        return config != null && Integer.parseInt(config.getValue()) == 0;
    }

    /**
     * 功能说明 获取IM的SDK渠道
     */
    public String getImSdk() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("IM_SDK");
        if (config != null) {
            // An absent entry and an empty value both fall back to "0".
            if (!TextUtils.isEmpty(config.getValue())) {
                return config.getValue();
            }
        }
        return "0";
    }

    /**
     * Order matters: applyAccountConfig reads the stored versions before saveConfig overwrites
     * them. Saving first would make the old and new versions equal, so no cache would be cleared.
     * A null bean is ignored and the callback never runs.
     */
    public void saveAccountConfig(final AccountConfigBean configBean, ConfigCallback callback) {
        if (configBean == null) return;
        applyAccountConfig(configBean, callback);
        DBAccountConfigHelper.Companion.getInstance().saveConfig(configBean);
    }


    public final void applyAccountConfig(final AccountConfigBean configBean, ConfigCallback callback) {
        // Takes the old versions from the database before the loop; each getter returns -1 when
        // its key is absent.
        int oldLabelVersion = getRoomLabelVersion();
        int oldRuleVersion = getChargeRuleVersion();
        int oldMountsVersion = getMountsVersion();
        int oldHeadFrameVersion = getHeadFrameVersion();
        List<ConfigListBean> configList = configBean.getConfigList();
        final List<ConfigListBean> loginListBeans = new ArrayList<>();
        // When ListUtils.isNotEmpty is false, both the loop and the callback post are skipped.
        if (ListUtils.isNotEmpty(configList)) {
            for (ConfigListBean configListBean : configList) {
                if ("ROOM_LABEL_VERSION".equals(configListBean.getType())) {
                    int newLabelVersion = Integer.parseInt(configListBean.getValue());
                    // Only a strictly newer remote version clears the labels: stored 3 with
                    // incoming 4 clears them, while incoming 3 or 2 does not.
                    if (oldLabelVersion < newLabelVersion) {
                        // 本地版本小于远程版本，更新标签
                        DBMemberLabelHelper.Companion.getInstance().clearMemberLabels();
                    }
                } else if ("LOGIN_TYPE".equals(configListBean.getType())) {
                    // Only collected here for the callback; they reach the database only when
                    // saveConfig runs afterwards, as it does in saveAccountConfig.
                    loginListBeans.add(configListBean);
                } else if ("CHARGE_RULE_VERSION".equals(configListBean.getType())) {
                    // 充值规则版本更新时清除旧规则
                    int newRuleVersion = Integer.parseInt(configListBean.getValue());
                    if (oldRuleVersion < newRuleVersion){
                        ChargeRuleStore.Companion.getInstance().clearChargeRule();
                    }
                } else if ("MOUNTS_VERSION".equals(configListBean.getType())) {
                    int newMountsVersion = Integer.parseInt(configListBean.getValue());
                    if (oldMountsVersion < newMountsVersion) {
                        // A newer MOUNTS_VERSION drops type 2 from EquipmentCache;
                        // HEAD_FRAME_VERSION below drops type 1.
                        EquipmentCache.Companion.getInstance().removeType(2);
                    }
                } else if ("HEAD_FRAME_VERSION".equals(configListBean.getType())) {
                    int newHeadFrameVersion = Integer.parseInt(configListBean.getValue());
                    if (oldHeadFrameVersion < newHeadFrameVersion) {
                        EquipmentCache.Companion.getInstance().removeType(1);
                    }
                }
            }
            // The callback runs later on the main thread, after this method has returned, with
            // whatever LOGIN_TYPE entries were found (possibly none); a null callback is skipped.
            Injection.INSTANCE.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(loginListBeans);
                    }
                }
            });
        }
    }

    public boolean isHostTaskOpen() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("HOST_TASK_OPEN_2");
        return config != null && Integer.parseInt(config.getValue()) == 1;
    }

    public long getHeartbeatInterval() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("HEARTBEAT_INTERVAL");
        // Parsed as a long; 0 when absent.
        if (config != null) return Long.parseLong(config.getValue());
        return 0L;
    }

    public boolean isCovertRoomEnabled() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("COVERT_ROOM_ENABLE");
        return config != null && Integer.parseInt(config.getValue()) == 1;
    }

    public boolean isConnectRoomEnableNew() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("CONNECT_ROOM_ENABLE_NEW");
        return config != null && Integer.parseInt(config.getValue()) == 1;
    }

    public boolean isGuidedFollow() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("GUIDED_FOLLOW");
        // Like isFacebookShareEnabled, true only for a stored 0.
        return config != null && Integer.parseInt(config.getValue()) == 0;
    }

    public boolean isGuidedJoinFansClub() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("GUIDED_JOIN_FANS_CLUB");
        return config != null && Integer.parseInt(config.getValue()) == 0;
    }

    public boolean isVoiceRoomEnableNew() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("VOICE_ROOM_ENABLE_NEW");
        return config != null && Integer.parseInt(config.getValue()) == 1;
    }

    public String getImSdkClient() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("IM_SDK_CLIENT");
        if (config != null) {
            if (!TextUtils.isEmpty(config.getValue())) {
                return config.getValue();
            }
        }
        // An absent or empty value falls back to the built-in client string.
        return "_agora_rong_";
    }

    public boolean isPkEnabled() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("PK_ENABLE");
        // True when absent or stored as 0; any other number turns it off.
        return config == null || Integer.parseInt(config.getValue()) == 0;
    }

    /**
     * 功能说明:获取imSdk用融云时的方式
     */
    public String getImSdkRongMethod() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("IM_SDK_RONG_METHOD");
        if (config != null) {
            if (!TextUtils.isEmpty(config.getValue())) {
                return config.getValue();
            }
        }
        return "";
    }

    public interface UserCallback {
        void onSuccess(UserBean userBean);

        void onFinish();
    }

    /**
     * Fetches the profile from the server. On success it persists the profile through the shared
     * instance, sets the analytics trace id and calls onSuccess; errors are only printed.
     * doFinally calls onFinish after completion, error or disposal, and attachLifecycle ties the
     * subscription to owner. callback must be non-null, because the bound reference
     * callback::onFinish throws at once if it is null.
     */
    @SuppressLint("CheckResult")
    public void fetchUserInfo(LifecycleOwner owner, UserCallback callback) {
        SimpleSubscriber<UserBean> subscriber = new SimpleSubscriber<UserBean>() {
            @Override
            public void onNext(UserBean userBean) {
                // Goes through getInstance rather than this, so after a logout the user is saved
                // on the replacement instance.
                AppConfig.getInstance().saveUserBean(userBean);
                Analytics.setTraceId(userBean.getId());
                callback.onSuccess(userBean);
            }

            @Override
            public void onError(@NotNull Throwable e) {
                e.printStackTrace();
            }
        };
        RxExtensionsKt.attachLifecycle(subscriber, owner);
        ApiManager.getInstance().getApiService().getPersonalDetail(ApiParams.getInstance().requestBaseAlt())
        .compose(RxTransformers.applySchedulers()).
                doFinally(callback::onFinish)
                .map(new ApiResultDataMapper<>())
                .subscribe(subscriber);
    }

    /**
     * Receives the LOGIN_TYPE entries collected by applyAccountConfig, on the main thread.
     */
    public interface ConfigCallback {
        void onSuccess(List<ConfigListBean> configListBeans);
    }


    /**
     * 功能说明 获取IM消息发送方式
     */
    public String getImSdkAgoraMethod() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("IM_SDK_AGORA_METHOD");
        if (config != null) {
            if (!TextUtils.isEmpty(config.getValue())) {
                return config.getValue();
            }
        }
        return "_sendMessage_encrypted_onEnterRoom_onLight_";
    }

    /**
     * 功能说明 获取房间标签的版本
     */
    public int getRoomLabelVersion() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("ROOM_LABEL_VERSION");
        if (config != null) {
            return Integer.parseInt(config.getValue());
        }
        // -1 when absent, so the first incoming ROOM_LABEL_VERSION of 0 or more clears the member
        // labels.
        return -1;
    }

    public List<CountryCode> getCountryCodes() {
        return mCountryCodes;
    }


    /**
     * 功能说明 按当前区域从列表中选出国家并保存
     *
     * @param countryCodes 国家列表
     */
    public void selectCountryCode(List<CountryCode> countryCodes) {
        // A list that ListUtils reports as null or empty is ignored, and mCountryCodes keeps its
        // old value.
        if (ListUtils.isNullOrEmpty(countryCodes)) return;
        mCountryCodes = countryCodes;
        Locale locale = Locale.getDefault();
        // The locale's country code in lower case, e.g. "DE" becomes "de". With no country it is
        // empty, and because every string contains "", the first scan below would then pick the
        // last entry.
        String country = locale.getCountry().toLowerCase(); // currentCountry
        CountryCode codeBean = getCurrentCountry();
        CountryCode next = null;
        // Runs only when no named country is saved yet, and picks the last entry whose language
        // contains the code (there is no break); e.g. "de" matches "de-de".
        if (StringUtils.isEmpty(codeBean.getCountryName())) {
            for (CountryCode codeBea : countryCodes) {
                if (codeBea.getLanguage().toLowerCase().contains(country)) {
                    codeBean = codeBea;
                }
            }
        }
        if (StringUtils.isEmpty(codeBean.getCountryName())) {
            String s = locale.getCountry().toLowerCase();
            if (s.contains("_")) {
                s = s.substring(0, s.indexOf("-") - 1);
            }
            // This scan stops at the first match, and until then it keeps the latest entry
            // containing "us" as a fallback.
            for (CountryCode codeBea : countryCodes) {
                if (codeBea.getLanguage().toLowerCase().contains(s)) {
                    codeBean = codeBea;
                    break;
                } else if (codeBea.getLanguage().toLowerCase().contains("us")) {
                    next = codeBea;
                }
            }
        }

        // Fallback order: the "us" entry first, then the first entry of the list.
        if (StringUtils.isEmpty(codeBean.getCountryName())) {
            codeBean = next;
        }
        if (codeBean == null || StringUtils.isEmpty(codeBean.getCountryName())) {
            codeBean = countryCodes.get(0);
        }
        // Saved only when the chosen entry has a name; a country that was already saved is written
        // again unchanged.
        if (StringUtils.isNotEmpty(codeBean.getCountryName())) {
            saveCountryCode(codeBean);
        }
    }

    /**
     * 获取房间加入时间
     */
    public long getRoomJoinedLiveTimestamp() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("ROOM_JOINED_THE_LIVE_TIMESTAMP");
        if (config != null) {
            return Long.parseLong(config.getValue());
        }
        // Defaults to 5000L when the entry is absent, as does the member refresh interval below.
        return 5000L;
    }

    /**
     * 功能说明 获取房间成员列表的刷新间隔
     */
    public long getRoomMemberRefreshTimestamp() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("ROOM_MEMBER_REFRESH_TIMESTAMP");
        if (config != null) {
            return Long.parseLong(config.getValue());
        }
        return 5000L;
    }

    /**
     * Read from the database, so these reflect LOGIN_TYPE entries only after saveAccountConfig has
     * stored them.
     */
    public List<ConfigListBean> getLoginTypes() {
        Log.i("tag", "checkLoginStyle：读取");
        return DBAccountConfigHelper.Companion.getInstance().getConfigListByType("LOGIN_TYPE");
    }

    public UcAccountBean getUcAccount() {
        return DBAccountConfigHelper.Companion.getInstance().getUcAccount();
    }

    public List<ConfigListBean> getReportTypes() {
        return DBAccountConfigHelper.Companion.getInstance().getConfigListByType("REPORT_TYPE");
    }

    public String getVoiceRoomDefaultBg() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("VOICE_ROOM_DEFAULT_BG");
        if (config != null) {
            if (!TextUtils.isEmpty(config.getValue())) {
                return config.getValue();
            }
        }
        // An absent or empty value falls back to a fixed default image address.
        return "http://cdn.app.example/beijing.png";
    }

    public boolean isRoomRtcConnectionStateFeedback() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("ROOM_RTC_CONNECTION_STATE_FEEDBACK");
        return config != null && Integer.parseInt(config.getValue()) == 1;
    }

    public AccountConfigBean getAccountConfig() {
        return DBAccountConfigHelper.Companion.getInstance().getAccountConfig();
    }

    public String getUnlockPrivateInfoDiamond() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("UNLOCK_PRIVATE_INFO_DIAMOND");
        if (config != null) {
            return config.getValue();
        }
        return "";
    }

    public String getUnlockPrivateAccountDiamond() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("UNLOCK_PRIVATE_ACCOUNT_DIAMOND");
        if (config != null) {
            return config.getValue();
        }
        return "";
    }

    public int getSensiWordsVersion() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("SENSI_WORDS_VERSION");
        if (config != null) {
            return Integer.parseInt(config.getValue());
        }
        // 0 when absent, unlike the -1 default of the other version getters.
        return 0;
    }

    public int getHeadFrameVersion() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("HEAD_FRAME_VERSION");
        if (config != null) {
            return Integer.parseInt(config.getValue());
        }
        // Its -1 default makes any incoming HEAD_FRAME_VERSION of 0 or more clear type 1 equipment
        // in applyAccountConfig.
        return -1;
    }

    public boolean isBindPhoneNotificationOpen() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("BIND_PHONE_NOTIFICATION_OPEN");
        return config != null && Integer.parseInt(config.getValue()) == 1;
    }

    public int getDefaultSelectTab() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("DEFAULT_SELECT_TAB");
        if (config != null) {
            return Integer.parseInt(config.getValue());
        }
        // 0 when absent.
        return 0;
    }

    public int getFirstChargeActivityAwardSetting() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("FIRST_CHARGE_ACTIVITY_AWARD_SETTING");
        if (config != null) {
            return Integer.parseInt(config.getValue());
        }
        return -1;
    }

    /**
     * Fire-and-forget share request with no parameters; failures go to ErrorReporter.report.
     */
    @SuppressLint("CheckResult")
    public void submitEmptyRequest() {
        ApiManager.getInstance().getApiService().share()
                .compose(RxTransformers.applySchedulers())
                .subscribe(result -> {
                    int errcode = result.errcode;
                }, ErrorReporter::report);
    }

    public boolean isChannelTokenEnabled() {
        ConfigListBean config = DBAccountConfigHelper.Companion.getInstance().getConfigByType("CHANNEL_TOKEN_ENABLE");
        return config != null && Integer.parseInt(config.getValue()) == 1;
    }
}
