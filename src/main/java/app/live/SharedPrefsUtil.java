/*
 * Wraps one private SharedPreferences file behind a lazily created shared instance, with typed get
 * and put helpers and named accessors for login, token, guide, score, daily-count and profile
 * values. Reads fall back to per-key defaults when a key is absent. Each write method picks either
 * an asynchronous apply or a synchronous commit. resetData groups many writes to clear the session
 * and restore the first-run flags, and the date-keyed methods build their keys from today's date
 * as yyyy-MM-dd.
 */
package app.live;

import android.content.Context;
import android.content.SharedPreferences;

import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.UserBean;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SharedPrefsUtil {
    public static SharedPrefsUtil instance ;
    /**
     * Backing store for the accessors, set once in the constructor.
     */
    public SharedPreferences prefs ;
    /**
     * Opens the file at once, so AppContextProvider.getContext() must return a context by the time
     * the first instance is built.
     */
    public SharedPrefsUtil(){
        Context context = AppContextProvider.getContext();
        prefs = context.getSharedPreferences("user_configer", Context.MODE_PRIVATE);
    }

    /**
     * Checks for an instance without locking, then checks again under the class lock, so a thread
     * that waited on the lock reuses the instance another thread just built.
     */
    public static SharedPrefsUtil getInstance(){
        if (instance == null){
            synchronized (SharedPrefsUtil.class){
                if (instance == null){
                    instance = new SharedPrefsUtil();
                }
            }
        }

        return instance;
    }

    /**
     * Reads through the shared instance rather than this one; an absent entry comes back as the
     * empty string.
     */
    public String getLoginBean (){
        return SharedPrefsUtil.getInstance().getString("login_beanxxxxx");
    }

    public void saveLoginBean(@NotNull String loginBean){
        putString("login_beanxxxxx", loginBean);
    }

    public void putString(String key, String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key,value);
        // apply() updates memory at once and writes to disk in the background, so a later read in
        // this process already sees the value.
        editor.apply();
    }

    public void setRongCloudToken(String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("rong_cloud_token",value);
        // commit() writes synchronously and blocks the caller until the value is on disk.
        editor.commit();
    }


    public String getString(String key){
        // Missing keys read as the empty string, so an absent value and a stored blank look the
        // same.
        return prefs.getString(key,"");
    }

    public void putLong(String key, long value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key,value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }

    public int getInt(String key){
        // Missing keys read as -1; getIntValue lets the caller pick another default.
        return prefs.getInt(key,-1);
    }

    public void putInt(String key, int value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    public void putIntApply(String key, int value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key,value);
        editor.apply();
    }

    public int getIntValue(String key,int defaultValue){
        return prefs.getInt(key,defaultValue);
    }

    public long getLong(String key,long defaultValue){
        return prefs.getLong(key,defaultValue);
    }

    public boolean getBoolean(String key,boolean defaultV){
        return prefs.getBoolean(key, defaultV);
    }

    public boolean containsKey(String key) {
        return prefs.contains(key);
    }


    public String getString(String key,String defaultValue){
        return prefs.getString(key,defaultValue);
    }

    public String getUnicoBaseUrl(){
        // Uses the address saved under this key when there is one, and otherwise the built-in
        // default.
        return  getString("UNICO_BASE_URL" , "https://api.streamapp.example/");
    }

    public String getWebUrl(){
        return  getString("WEB_URL" , "http://activity.streamapp.example/");
    }

    public void setSkipBankBind(boolean isSkip){
        putBoolean("FLAG_SKIP_BANK_BIND" , isSkip);
    }

    public Set<String> getStringSet(String key){
        // A missing key yields a new empty set rather than null.
        return prefs.getStringSet(key, new HashSet<String>());
    }

    public void markIsOrganic(boolean isOrganic){

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("organic", isOrganic);
        editor.apply();
    }

    public boolean getIsOrganic(){
        // Reads true until markIsOrganic stores a value.
        return getBoolean("organic", true);
    }

    public void markNeverRemind() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("NerverRemindFlag", true);
        editor.commit();
    }
    public boolean getNeverRemind() {
       return prefs.getBoolean("NerverRemindFlag", false);
    }

    public boolean getSkipBankBind(){
        return getBoolean("FLAG_SKIP_BANK_BIND", false);
    }

    public boolean getAudience(){
        // The key is today's date, then _Audience_, then the login user's id, so the flag is kept
        // per user and per day; the first read on a new day finds a new key and returns false. For
        // id 42 the key ends in _Audience_42.
        String datetime = DateConverter.format(DateConverter.now(), "yyyy-MM-dd");
        String key = datetime+ "_Audience_" + AppConfig.getInstance().getLoginBean().getId();
        return prefs.getBoolean(key,false);
    }

    /**
     * Builds the same daily key as getAudience, so the two must stay in step.
     */
    public void markAudience(){
        String datetime = DateConverter.format(DateConverter.now(), "yyyy-MM-dd");
        String key = datetime+ "_Audience_" + AppConfig.getInstance().getLoginBean().getId();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key,true);
        edit.commit();
    }

    /**
     * Returns a two-element array with uid at index 0 and token at index 1, each the empty string
     * if never stored.
     */
    public  String[] getUidAndToken() {
        String uid = prefs.getString("uid", "");
        String token = prefs.getString("token", "");
        if ("".equals(uid)) {
            uid = "";
        }
        if ("".equals(token)) {
            token = "";
        }
        String[] uidAndToken = new String[2];
        uidAndToken[0] = uid;
        uidAndToken[1] = token;
        return uidAndToken;
    }


    public void saveEtPhone(String phone) {
        SharedPreferences.Editor editor =  prefs.edit();
        editor.putString("et_phone", phone);
        editor.commit();
    }

    public String getEtPhone() {
        return prefs.getString("et_phone","");
    }

    /**
     * Keeps what the server returned for a phone binding.
     */
    public void saveBindPhoneData(String data) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bind_phone_data", data);
        editor.commit();
    }

    public boolean isFirstOperate() {
        // Reads true until setFirstOperate writes a value.
        return prefs.getBoolean("first_operate",true);
    }
    public void setFirstOperate(boolean value) {
         SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("first_operate", value);
        editor.commit();
    }

    public void setNeedShowLiveUpAndDownGuid(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("need_show_live_up_and_down_guid", value);
        editor.commit();
    }

    public void setNeedShowLiveGiftGuid(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("need_show_live_gift_guid", value);
        editor.commit();
    }


    public void markEditImageGuide() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("edit_image_guide", true);
        editor.apply();
    }

    public void saveFbInfo(String fbUuid, String fbName,Integer fbLevel) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fbUuid", fbUuid);
        editor.putString("fbName", fbName);
        editor.putInt   ("fbLevel", fbLevel);
        editor.apply();
    }


    public String getFbName() {
        return prefs.getString("fbName", "");
    }

    public String getFbUuid() {
        return prefs.getString("fbUuid","");
    }

    public int getFbLevel(){
        // A missing level reads 0, the same value resetData stores.
        return prefs.getInt("fbLevel",0);
    }

    public boolean isEditImageGuide() {
        return prefs.getBoolean("edit_image_guide", false);
    }



    public void saveImSign(String imSign) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("im_sign", imSign);
        editor.commit();
    }

    public void saveFireBaseToken(String userFbToken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fire_token", userFbToken);
        editor.commit();
    }

    public void saveRoomNo(String roomNo) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("room_no", roomNo);
        editor.commit();
    }

    public void clearKey(String key) {
        // Removal is skipped when the key is absent, so no editor is opened.
        if (containsKey(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public Set<String> getVipFreeChatToastRecords() {
        return prefs.getStringSet("VipFreeChatToastRecord", new HashSet<String>());
    }

    public void addVipFreeChatToastRecord(String behaviorStr) {
        // Copies the stored set before adding, because the set that getStringSet returns must not
        // be changed in place. Adding a string that is already present leaves the set as it was.
        Set<String> records = new HashSet<String>(getVipFreeChatToastRecords());
        records.add(behaviorStr);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("VipFreeChatToastRecord", records);
        editor.apply();
    }

    public void addToStringSet(String key, String value) {
        // The same copy-then-write steps as the toast records, for any key.
        Set<String> set = new HashSet<String>(getStringSet(key));
        set.add(value);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, set);
        editor.apply();
    }

    public void saveScoreVersion(){
        // Stores the app's current version code; getScoreVersion reads 1000 until this runs.
        int versionCode = VersionUtils.getVersionCode(AppContextProvider.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("score_version", versionCode);
        editor.apply();
    }

    public int getScoreVersion(){
        return prefs.getInt("score_version", 1000);
    }

    public int getDailyCount(String key) {
        return prefs.getInt(key,0);
    }

    public void recordDailyCount() {
        // Hands the read, increment and write to StaticMethodKt.runOnIO. The key is today's date,
        // so each day keeps its own counter, which getDailyCount reads back.
        StaticMethodKt.runOnIO(() -> {
                String dateTime = DateConverter.format(DateConverter.now(),"yyyy-MM-dd");
                SharedPreferences.Editor editor = SharedPrefsUtil.this.prefs.edit();
                // A day with no entry reads 0, so the first call that day stores 1.
                int count = SharedPrefsUtil.this.getDailyCount(dateTime)+1;
                editor.putInt(dateTime,count);
                editor.apply();
                return kotlin.Unit.INSTANCE;
        });
    }

    public void setScoreCount(int count) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("score_count", count);
        editor.apply();
    }

    public int getScoreCount() {
        return  prefs.getInt("score_count", 0);
    }

    /**
     * Clears uid, token and login bean, empties the cached gift, VIP and check strings, sets the
     * guide, first-charge and fans flags back to true, and sets the first-charge dialog timestamp
     * to -1.
     */
    public void resetData(){
        putUidAndToken("","");
            saveLoginBean("");
            setNeedShowLiveUpAndDownGuid(true);
            setNeedShowLiveGiftGuid(true);
            putString("giftVersion", "");
            putString("giftList", "");
            putString("fansGiftList", "");
            putString("vipVersion", "");
            putString("vipList", "");
            putString("check", "");
            putBoolean("HAS_USER_FIRST_CHARGE", true);
            putLong("SHOW_FIRST_CHARGE_DIALOG_TIMESTAMP", -1L);
            SharedPrefsUtil.getInstance().saveFbInfo("","",0);
            setFirstClickFans(true);

    }

    public void saveCountryCode(String code) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("country_code",code);
        editor.commit();
    }

    public String getCountryCode(){
        // Empty string until saveCountryCode runs.
        return getString("country_code");
    }

    public void saveFirstVersion(String firstVersion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("first_Version",firstVersion);
        editor.commit();
    }

    public String getFirstVersion() {
        return getString("first_Version");
    }

    public void putUidAndToken(String uid, String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("uid",uid);
        editor.putString("token",token);
        editor.commit();
    }

    public void saveUserInfo(String userInfo) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("user_info",  userInfo);
            // If parsing the JSON or setting the tracking id throws, the catch skips commit, so
            // the pending user_info write is dropped.
            UserBean info = StaticMethodKt.fromJson2(userInfo, UserBean.class);
            TrackingService.setUserId(String.valueOf(info.getId()));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUserInfo() {
        String userInfo = prefs.getString("user_info", "");
        return userInfo;
    }

    public void setFirstClickFans(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFirstClickFans", value);
        editor.commit();
    }

    public boolean isFirstClickFans() {
        // Reads true until setFirstClickFans writes a value; resetData sets it back to true.
        return prefs.getBoolean("isFirstClickFans", true);
    }

    public String getRongCloudToken() {
        return prefs.getString("rong_cloud_token", "");
    }

    public void saveAdminImAccount(String adminImAccount) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("admin_account_im", adminImAccount);
        editor.commit();
    }

}
