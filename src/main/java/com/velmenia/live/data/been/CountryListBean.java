/*
 * Response wrapper for a country list: server time, a String code, a message and a list of
 * per-country items, each giving continent, live count, popularity, image, name and language.
 */
package com.velmenia.live.data.been;

import java.util.List;

public class CountryListBean {

    public long serverTime;
    public String code;
    public String message;
    public List<CountryItemBean> data;

    public static class CountryItemBean {

        /**
         * continent is an int here, while the CountryListPageBean entry keeps it as a String.
         */
        public int continent;
        public int liveNumber; //国家直播数量
        public long totalPopularity; //全网人气值
        public String countryImg; //国家Img
        public String countryName; //国家Name
        public String language; //当前国家选中的语言

        @Override
        public String toString() {
            return "CountryItemBean{" +
                    "continent=" + continent +
                    ", liveNumber=" + liveNumber +
                    ", totalPopularity=" + totalPopularity +
                    ", countryImg='" + countryImg + '\'' +
                    ", countryName='" + countryName + '\'' +
                    ", language='" + language + '\'' +
                    '}';
        }
    }
}
