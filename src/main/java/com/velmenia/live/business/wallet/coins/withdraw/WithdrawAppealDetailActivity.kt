/*
 * Shows the details of one withdrawal appeal. start() passes the appeal id and a from-report flag
 * as extras. onCreate asks the view model to load that appeal and observes appealInfo, and each
 * emitted value is passed to set(). set() redraws the whole screen from that value: it hides the
 * empty view, picks the status icon and text, fills in the fields and shows up to four pictures.
 */
package com.velmenia.live.business.wallet.coins.withdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.live.DateFormatUtils
import app.live.WithdrawAppealDetailViewModel
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.AppealInfo
import com.velmenia.live.ui.PureBaseActivity
import androidx.lifecycle.ViewModelProviders

class WithdrawAppealDetailActivity: PureBaseActivity() {
    companion object {
        /**
         * The extra keys must match the ones read by the lazy properties below.
         */
        fun start(context: Context, appealId: String, isFromReport: Boolean) {
            Intent(context, WithdrawAppealDetailActivity::class.java).also {
                it.putExtra("appealId", appealId)
                it.putExtra("isFromReport", isFromReport)
                context.startActivity(it)
            }
        }
    }

    /**
     * ViewModelProviders scopes the view model to this activity, so it outlives configuration
     * changes.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(WithdrawAppealDetailViewModel::class.java) }

    private val appealId by lazy { intent.getStringExtra("appealId") }
    private val isFromReport by lazy { intent.getBooleanExtra("isFromReport", false) }
    /**
     * The divider line4 is toggled together with the picture views, so the whole picture block
     * appears or disappears as one. These lookups are lazy and only run from set(), which is after
     * setContentView.
     */
    private val layPicture by lazy { listOf(R.id.picture1, R.id.picture2,R.id.picture3,R.id.picture4,R.id.line4).map { findViewById<View>(it) } }
    private val pictureViews by lazy { listOf(R.id.picture1, R.id.picture2,R.id.picture3,R.id.picture4).map { findViewById<ImageView>(it) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_appeal_detail)

        // Every new value redraws the screen, so later updates to appealInfo replace whatever was
        // shown before.
        viewModel.loadAppealDetail(appealId)
        viewModel.appealInfo.observe(this) {
            set(it)
        }
    }

    private fun set(info: AppealInfo) {
        findViewById<View>(R.id.emptyView).visibility = View.GONE

        // A pending appeal opened right after reporting reads as submitted. A pending one opened
        // from elsewhere reads as pending with the fail icon. Any other appeal reads as finished
        // and hides the sub-status.
        if (info.isPending && isFromReport) {
            findViewById<ImageView>(R.id.statusIcon).setImageResource(R.mipmap.with_draw_submit_statu_icon)
            findViewById<TextView>(R.id.statusText).setText(R.string.submitted_successfully)
            findViewById<TextView>(R.id.subStatusText).visibility = View.VISIBLE
        } else if (info.isPending) {
            findViewById<ImageView>(R.id.statusIcon).setImageResource(R.mipmap.with_draw_fail_statu_icon)
            findViewById<TextView>(R.id.statusText).setText(R.string.pending)
            findViewById<TextView>(R.id.subStatusText).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.statusIcon).setImageResource(R.mipmap.with_draw_succ_statu_icon)
            findViewById<TextView>(R.id.statusText).setText(R.string.finished)
            findViewById<TextView>(R.id.subStatusText).visibility = View.GONE
        }
        
        findViewById<TextView>(R.id.appealTime).text = DateFormatUtils.formatDotDateTime(info.createTime)
        findViewById<TextView>(R.id.problemOrder).text = info.orderNo.toString()
        findViewById<TextView>(R.id.problemDescription).text = info.appealRemark
        findViewById<TextView>(R.id.contactEmail).text = info.email
        findViewById<TextView>(R.id.phoneNumber).text = info.phone
        
        // A null list counts as zero pictures and hides the whole block.
        val imgCount = info.urlList?.size ?: 0
        val hasPicture = imgCount > 0
        layPicture.forEach {
            it.visibility = if (hasPicture) View.VISIBLE else View.GONE
        }

        if (hasPicture) {
            // For example, with two URLs picture1 and picture2 are shown and loaded while picture3
            // and picture4 become INVISIBLE, which keeps their space in the row. URLs after the
            // fourth are never shown.
            pictureViews.forEachIndexed { index, imageView ->
                if (index < imgCount) {
                    imageView.visibility = View.VISIBLE
                    // A null entry leaves its view visible but with no image loaded.
                    info.urlList?.get(index)?.let { imageView.loadImage(it) }
                } else {
                    imageView.visibility = View.INVISIBLE
                }
            }
        }
    }
}
