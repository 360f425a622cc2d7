/*
 * Binds one party room to a grid cell, showing the cover with a position-based placeholder, the
 * popularity, the owner's nickname and the country flag. bind stores the item in the view tag. The
 * throttled click listener set once in init reads that tag and reports the current item through
 * the callback as "adapter_item_clicked". When the user's superMember is 1, a ban icon opens a
 * confirmation dialog. Confirming asks the server to reset the room's cover and, once a result
 * arrives, dispatches a store action with that room number.
 */
package com.velmenia.live.business.home.party

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import app.live.ApiResultTransformer
import app.live.ImageUtils
import app.live.IncomeFormatter
import app.live.PartySuperAdminResetCoverAction
import app.live.SimpleSubscriber
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.business.home.popular.PopularViewHolder
import com.velmenia.live.core.utils.Injection
import app.live.ApiManager
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.LiveListPageBean
import kotlinx.android.extensions.LayoutContainer

class PartyViewHolder(override val containerView: View, val callback: (String, Any?) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        containerView.setThrottleClickListener {
            // Reading the tag instead of a captured item keeps clicks correct when the holder is
            // recycled; clicks before the first bind do nothing.
            itemView.tag?.also { tag ->
                (tag as? LiveListPageBean.LiveItemPageBean)?.also { bean ->
                    callback.invoke("adapter_item_clicked", bean)
                }
            }
        }
    }

    private fun setSuperAdmin(roomNo: Int){
        // Visibility is set in both branches because a recycled holder keeps the previous row's
        // state.
        if (getUser().superMember == 1) {
            itemView.findViewById<ImageView>(R.id.ban).visibility = View.VISIBLE
            // The listener is replaced on every bind, so it always captures the current row's
            // roomNo.
            itemView.findViewById<ImageView>(R.id.ban).setThrottleClickListener {
                with(AlertDialog.Builder(itemView.context)){
                    setMessage("reset cover")
                    setPositiveButton("yes") { _, _ ->
                        ApiManager.getInstance().apiService.resetLiveUserImage(roomNo)
                            .compose(ApiResultTransformer())
                            .subscribeOnIO()
                            .observeOnMain()
                            .subscribe(object : SimpleSubscriber<ApiResult<*>>(){
                                // Only onNext is overridden, so the store action is dispatched
                                // only when the request emits a result.
                                override fun onNext(item: ApiResult<*>) {
                                    logDebug("execution succeed")
                                    HomeStore.dispatch(PartySuperAdminResetCoverAction(roomNo))
                                }
                            })
                    }
                    setNegativeButton("cancel", CancelClickListener)
                    show()
                }
            }
        }else{
            itemView.findViewById<ImageView>(R.id.ban).visibility = View.GONE
        }
    }

    private fun getBackgroundRes(position: Int): Int {
        // Cycles through the shared drawables by position; for example, with 4 drawables, position
        // 5 uses index 1.
        return PopularViewHolder.backgroundDrawables[position % PopularViewHolder.backgroundDrawables.size]
    }

    fun bind(item: LiveListPageBean.LiveItemPageBean, position: Int) {
        // Tag first so the click listener from init points at this item.
        itemView.tag = item
        val placeholder = getBackgroundRes(position)
        // The same resource is used as both placeholder and error image, and the requested size
        // comes from ImageUtils.dimenToPx(68).
        itemView.findViewById<ImageView>(R.id.cover).loadImage(
            ImageUtils.buildImageUrl(item.roomOwnerProfilePicture, ImageUtils.dimenToPx(68)),
            placeholder, placeholder, Injection.rounded5
        )
        itemView.findViewById<TextView>(R.id.memberCount).text = IncomeFormatter.formatIncome(item.popularity)
        itemView.findViewById<TextView>(R.id.roomTitle).text = item.roomOwnerNickName
        itemView.findViewById<ImageView>(R.id.countryImage).loadImage(ImageUtils.buildImageUrl(item.countryImage, ImageUtils.dimenToPx(16), ImageUtils.dimenToPx(13)))
        setSuperAdmin(item.roomNo)
    }
}
