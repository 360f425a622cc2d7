/*
 * Shows a list of image URLs in a full-screen pager. Launcher.start copies the member's image URLs
 * into the "bean" extra and the start page into "index". initView builds one center-cropped
 * ImageView per URL, hands them to the pager, opens the requested page and links the page
 * indicator. Tapping the pager, the container or the left icon closes the screen.
 */
package com.velmenia.live.business.personal

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.live.GlideImageLoader
import app.live.ImagePagerAdapter
import com.velmenia.live.R
import com.velmenia.live.business.personal.widget.ClickViewPager
import com.velmenia.live.data.been.MemberDetailBean
import dotc.common.BaseActivity2
import android.view.View
import kotlinx.android.synthetic.main.activity_image_show.*

class ImageShowActivity : BaseActivity2() {

    var pagerAdapter: ImagePagerAdapter? = null
    var imageUrls: List<String> = ArrayList()


    // Only the close handlers are set here; the images are loaded in initView.
    override fun loadData() {
        iv_left.setOnClickListener { finish() }
        image_show_cl.setOnClickListener { finish() }
    }

    override fun initView() {

        imageUrls = intent.getStringArrayListExtra("bean")
        // Without an index the first image is shown.
        val selectIndex = intent.getIntExtra("index", 0)


        val imageViews = ArrayList<View>()
        for (index in 0 until imageUrls.size) {
            val iv = ImageView(context)
            iv.layoutParams = ViewPager.LayoutParams()
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            GlideImageLoader.loadImage(imageUrls[index], iv)
            imageViews.add(iv)
        }
        pagerAdapter = ImagePagerAdapter(this, imageViews, true)
        image_show_vp.adapter = pagerAdapter
        // ViewPager clamps this, so an index past the end opens the last page.
        image_show_vp.currentItem = selectIndex
        image_show_idv.setViewPager(image_show_vp)
        image_show_vp.setListener(object : ClickViewPager.ClickListener {
            override fun onClick() {
                finish()
            }

        })

        // The indicator gets one mark per page.
        image_show_idv.set(imageViews.size)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_show
    }

    companion object Launcher {

        fun start(context: Context, mImageBean: MemberDetailBean, index: Int) {

            val intent = Intent(context, ImageShowActivity::class.java)
            intent.putExtra("index", index)

            val list = ArrayList<String>()
            // Entries with a null URL are skipped, so the pager holds only the non-null URLs.
            mImageBean.headImages.forEach { list += it.headImageUrl ?: return@forEach }
            intent.putStringArrayListExtra("bean", list)

            context.startActivity(intent)

        }
    }

}
