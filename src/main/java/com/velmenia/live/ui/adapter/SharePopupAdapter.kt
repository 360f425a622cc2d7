/*
 * Binds share options to rows, showing each item's string resource and image resource. It keeps no
 * state and registers no click listeners.
 */
package com.velmenia.live.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import app.live.ShareItem

class SharePopupAdapter : BaseQuickAdapter<ShareItem,BaseViewHolder>(R.layout.item_share) {

    override fun convert(helper: BaseViewHolder, item: ShareItem) {
        helper.setText(R.id.tv_name, item.nameId)
        helper.setImageResource(R.id.iv, item.imgId)
    }
}
