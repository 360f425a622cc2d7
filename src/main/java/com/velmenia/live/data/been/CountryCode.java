/*
 * Country entry for an indexed list: it extends the index library's pinyin bean and hands over its
 * country name as the indexing target. Getters supply fallbacks instead of empty values. getId and
 * getCountryName also write that fallback back into the field, so reading the object can change
 * it. getLanguage and getWebLanguage both default to en_US, and getWebLanguage also maps region
 * "0" to ar_SA for most languages.
 */
package com.velmenia.live.data.been;

import app.live.AppLogger;
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;
import app.live.StringUtils;

public class CountryCode extends BaseIndexPinyinBean {
    /**
     * getId stores and returns this when id is empty.
     */
    public static final String default_id = "1";
    public static final String default_language = "zh_CN";
    public static final String default_countryName = "china";
    public static final String default_areaCode = "1";
    public static final String TAG = "CountryCode";
    public String id;
    public String language; //当前国家选中的语言
    public String areaCode; //区号
    public String countryName; //国家名字
    public String region;
    public String countryImage;
    /**
     * transient keeps this selection flag out of Java serialization; it starts false.
     */
    public transient boolean lastSelected = false;

    public String getAreaCode() {
        return areaCode;
    }

    /**
     * Prefixes a plus sign for display: area code "86" gives "+86", and an empty code gives ""
     * rather than a lone "+".
     */
    public String getAreaCodeWithAdd() {
        if (StringUtils.isEmpty(areaCode)) {
            return "";
        }
        return "+" + getAreaCode();
    }

    public String getCountryImage() {
        return countryImage;
    }

    /**
     * Writes "" into the field itself when the name is empty, so later getTarget calls see the
     * same normalized value.
     */
    public String getCountryName() {
        if (StringUtils.isEmpty(countryName)) {
            countryName = "";
        }
        return countryName;
    }

    /**
     * On the first read of an empty id, stores default_id into the field, so the object reports
     * "1" from then on.
     */
    public String getId() {
        if (StringUtils.isEmpty(id)) {
            id = default_id;
        }
        return id;
    }

    /**
     * Logs on every call, then falls back to en_US when language is empty without storing it.
     */
    public String getLanguage() {
        AppLogger.log(TAG, "getLanguage CountryCode language = " + language);
        if (StringUtils.isEmpty(language)) {
            return "en_US";
        }
        return language;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public String getTarget() {
        return getCountryName();
    }

    /**
     * Chooses the language for web pages. An empty language returns en_US. id_ID, tr_TR and vi_VN
     * (any case) return unchanged. Otherwise region "0" forces ar_SA: language "en_US" with region
     * "0" gives "ar_SA", while "tr_TR" with region "0" stays "tr_TR". Any other pair returns
     * language unchanged.
     */
    public String getWebLanguage() {
        if (StringUtils.isEmpty(language)) {
            return "en_US";
        }
        if ("id_ID".equalsIgnoreCase(language)) {
            return language;
        } else if ("tr_TR".equalsIgnoreCase(language)) {
            return language;
        } else if ("vi_VN".equalsIgnoreCase(language)) {
            return language;
        } else if ("0".equalsIgnoreCase(region)) {
            return "ar_SA";
        } else {
            return language;
        }
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setCountryImage(String countryImage) {
        this.countryImage = countryImage;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        AppLogger.log(TAG, "setLanguage CountryCode language = " + language);
        this.language = language;
    }

    public void setRegion() {
        this.region = region;
    }

    @Override
    public String toString() {
        return "CountryCode{" +
                "id='" + id + '\'' +
                ", language='" + language + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", countryName='" + countryName + '\'' +
                '}';
    }
}
