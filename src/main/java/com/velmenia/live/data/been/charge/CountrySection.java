/*
 * Makes section list rows: one constructor builds a header with a title, the other an item
 * wrapping one CountryOnlineBean.
 */
package com.velmenia.live.data.been.charge;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.velmenia.live.data.been.CountryListPageBean;

public class CountrySection extends SectionEntity<CountryListPageBean.CountryOnlineBean> {

    public CountrySection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public CountrySection(CountryListPageBean.CountryOnlineBean countryOnlineBean) {
        super(countryOnlineBean);
    }

}
