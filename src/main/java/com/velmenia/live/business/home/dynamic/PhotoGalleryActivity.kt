/*
 * Shows a swipeable pager of the image paths passed in the Path extra, starting at the Position
 * extra and showing the current page as a 1-based number; tapping an image or the back button
 * closes it.
 */
package com.velmenia.live.business.home.dynamic

import android.content.Context
import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.velmenia.live.R
import app.live.PicturePagerAdapter
import dotc.common.BaseActivity2
import kotlinx.android.synthetic.main.activity_photo_gallery.*
import app.live.ClickGuard

class PhotoGalleryActivity : BaseActivity2() {
    private val paths = ArrayList<String>()
    private var adapter: PicturePagerAdapter? = null

    companion object {
        fun start(context: Context, paths: List<String>, position: Int) {
            val intent = Intent(context, PhotoGalleryActivity::class.java)
            // The extra needs an ArrayList, so any List is copied into one.
            intent.putStringArrayListExtra("Path", ArrayList(paths))
            intent.putExtra("Position", position)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_photo_gallery


    override fun loadData() {
        val position = intent.getIntExtra("Position", 0)
        val pathList = intent.getStringArrayListExtra("Path")
        // Without a Path extra the pager stays empty.
        if (pathList != null) {
            paths.addAll(pathList)
            adapter = PicturePagerAdapter(this, paths)
            view_pager.adapter = adapter
            view_pager.setCurrentItem(position, true)
            // Pager pages are zero-based, so position 0 is shown as 1.
            tv_index.text = "${position + 1}"

            adapter?.setImageClickCallback {
                finish()
            }
        }
    }

    override fun initView() {
        tv_index.setBackgroundResource(R.drawable.shape_ring_22_32cefe)
        // Keeps up to three pages on each side of the current one alive.
        view_pager.offscreenPageLimit = 3
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tv_index.text = "${position + 1}"
            }
        })

        iv_back.setOnClickListener {
            if (ClickGuard.isFastClick()) {
                return@setOnClickListener
            }
            finish()
        }
    }
}
