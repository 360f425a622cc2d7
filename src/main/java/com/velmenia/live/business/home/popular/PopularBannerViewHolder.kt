/*
 * Binds the banner row of the popular list, which pairs a banner view with a page indicator.
 * Clicks on the banner reach the owner's callback under the key "item_banner_click", along with
 * whatever value the banner passes. The init block wires the views once per holder, and bindItems
 * reloads them for each new list.
 */
package com.velmenia.live.business.home.popular

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.home.popular.widgets.BannerView
import com.velmenia.live.business.home.popular.widgets.IndicatorView
import com.velmenia.live.data.been.BannerBean
import kotlinx.android.extensions.LayoutContainer

class PopularBannerViewHolder(
        override val containerView: View,
        private val callback: (String, Any?) -> Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Links the indicator to the banner and sets the click forwarding once, when the holder is
     * created, not on every bind.
     */
    init {
        val indicator = containerView.findViewById<IndicatorView>(R.id.indicator)
        val bannerView = containerView.findViewById<BannerView>(R.id.banner)
        indicator.setViewPager(bannerView)
        bannerView.setListener {
            callback.invoke("item_banner_click", it)
        }
    }

    /**
     * Gives the banner the new list and sizes the indicator to the list length, so a three-banner
     * list shows three marks. It then links the indicator to the banner again, after both hold the
     * new content.
     */
    fun bindItems(item: List<BannerBean>) {
        itemView.tag = item
        containerView.findViewById<BannerView>(R.id.banner).set(item)
        containerView.findViewById<IndicatorView>(R.id.indicator).set(item.size)
        val indicator = containerView.findViewById<IndicatorView>(R.id.indicator)
        val bannerView = containerView.findViewById<BannerView>(R.id.banner)

        indicator.setViewPager(bannerView)

    }
}
