/*
 * Binds each top fan entry to an avatar image in a quick adapter row, loading a resized,
 * reduced-quality image URL that ImageUtils builds from the profile picture.
 */
package com.velmenia.live.business.fans

import android.annotation.SuppressLint
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.data.been.FansTopDto
import app.live.ImageUtils

class FansAvatarAdapter(datas: List<FansTopDto>?) : BaseQuickAdapter<FansTopDto, BaseViewHolder>(R.layout.item_fans_avatar, datas) {

    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder, item: FansTopDto) {
        val ivFansHead = helper.getView<ImageView>(R.id.avatar)
        // The image URL is sized to 26 dp converted to pixels for the current screen density.
        val imageUrl =  ImageUtils.buildImageUrl(item.profilePicture, dp2px(26), quality = 10)
        ivFansHead.loadImage(imageUrl)

    }
}
