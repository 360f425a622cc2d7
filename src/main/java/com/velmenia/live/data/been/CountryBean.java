/*
 * Describes one country by Chinese and English name, area code, language, local currency and a
 * sort value, parcelled as five strings followed by one int. The Parcel constructor reads these
 * back in the order writeToParcel writes them, and CREATOR exposes it to the framework; toString
 * lists every field for logging.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryBean implements Parcelable {

    public String zhName; //中文名字
    public String enName; //英文名字
    public String areaCode; //区号
    public String language; //语言
    public String localCurrency;    //当地货币
    /**
     * An int ordering key that is stored and parcelled; nothing in this class sorts by it.
     */
    public int sort; //排序

    public String getAreaCode() {
        return areaCode;
    }

    public String getEnName() {
        return enName;
    }

    public String getLanguage() {
        return language;
    }

    public String getLocalCurrency() {
        return localCurrency;
    }

    public int getSort() {
        return sort;
    }

    public String getZhName() {
        return zhName;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLocalCurrency(String localCurrency) {
        this.localCurrency = localCurrency;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setZhName(String zhName) {
        this.zhName = zhName;
    }

    @Override
    public String toString() {
        return "CountryBean{" +
                "zhName='" + zhName + '\'' +
                ", enName='" + enName + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", language='" + language + '\'' +
                ", localCurrency='" + localCurrency + '\'' +
                ", sort=" + sort +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.zhName);
        dest.writeString(this.enName);
        dest.writeString(this.areaCode);
        dest.writeString(this.language);
        dest.writeString(this.localCurrency);
        dest.writeInt(this.sort);
    }

    public CountryBean() {
    }

    /**
     * Reads must mirror writeToParcel exactly, five strings then the int.
     */
    public CountryBean(Parcel in) {
        this.zhName = in.readString();
        this.enName = in.readString();
        this.areaCode = in.readString();
        this.language = in.readString();
        this.localCurrency = in.readString();
        this.sort = in.readInt();
    }

    /**
     * The framework uses this to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<CountryBean> CREATOR = new Parcelable.Creator<CountryBean>() {
        @Override
        public CountryBean createFromParcel(Parcel source) {
            return new CountryBean(source);
        }

        @Override
        public CountryBean[] newArray(int size) {
            return new CountryBean[size];
        }
    };
}
