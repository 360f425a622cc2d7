/*
 * Response wrapper shaped like CountryListBean, but with an int code and country entries in which
 * every value is a String, including the live count and popularity.
 */
package com.velmenia.live.data.been;

import java.util.List;

public class CountryListPageBean {

    public long serverTime;
    public int code;
    public String message;
    public List<CountryOnlineBean> data;

    public static class CountryOnlineBean {

        /**
         * Numeric-looking values such as liveNumber and totalPopularity are strings, so callers
         * must parse them before comparing or adding them.
         */
        public String liveNumber;
        public String continent;
        public String countryName;
        public String countryImg;
        public String language;
        public String totalPopularity;

        @Override
        public String toString() {
            return "CountryOnlineBean{" +
                    "continent='" + continent + '\'' +
                    ", countryName='" + countryName + '\'' +
                    ", countryImg='" + countryImg + '\'' +
                    ", language='" + language + '\'' +
                    ", totalPopularity='" + totalPopularity + '\'' +
                    ", liveNumber='" + liveNumber + '\'' +
                    '}';
        }
    }
}
