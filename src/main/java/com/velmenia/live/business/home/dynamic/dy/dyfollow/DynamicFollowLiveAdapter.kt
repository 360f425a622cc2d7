/*
 * Binds each followed live room to a row that shows the room owner's avatar, loaded circle-cropped
 * at a size derived from 65 through ImageUtils.dimenToPx.
 */
package com.velmenia.live.business.home.dynamic.dy.dyfollow

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.live.ImageUtils
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.LiveListPageBean

class DynamicFollowLiveAdapter(data: MutableList<LiveListPageBean.LiveItemPageBean>) : BaseQuickAdapter<LiveListPageBean.LiveItemPageBean, BaseViewHolder>(R.layout.item_dynamic_follow_live, data) {

    override fun convert(helper: BaseViewHolder, item: LiveListPageBean.LiveItemPageBean) {

        val iv = helper.getView<ImageView>(R.id.iv)
        iv.loadImage(ImageUtils.buildImageUrl(item.roomOwnerProfilePicture, ImageUtils.dimenToPx(65)),
                transform = Injection.circleCrop)
        // Registering the avatar as a child click target sends taps to the adapter's item-child
        // click listener.
        helper.addOnClickListener(R.id.iv)
    }
}
