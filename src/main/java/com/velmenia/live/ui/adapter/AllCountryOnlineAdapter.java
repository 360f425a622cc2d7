/*
 * Binds a sectioned country list. Header rows show a continent name through convertHead, and
 * ordinary rows show one country's name through convert. The base adapter uses each section's
 * header flag to pick the layout and the bind method.
 */
package com.velmenia.live.ui.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.CountryListPageBean;
import com.velmenia.live.data.been.charge.CountrySection;

import java.util.List;

public class AllCountryOnlineAdapter extends BaseSectionQuickAdapter<CountrySection, BaseViewHolder> {

    public AllCountryOnlineAdapter(int layoutResId, int sectionHeadResId, List<CountrySection> data) {
        super(R.layout.item_country, R.layout.item_continent, data);
    }

    @Override
    public void convert(BaseViewHolder helper, CountrySection item) {
        // The row payload item.t is cast to CountryOnlineBean, so any other payload type in a
        // non-header section throws at bind time.
        helper.setText(R.id.tv_country, ((CountryListPageBean.CountryOnlineBean) item.t).countryName);
    }

    @Override
    public void convertHead(BaseViewHolder helper, CountrySection item) {
        helper.setText(R.id.tv_continent, item.header);
    }
}
