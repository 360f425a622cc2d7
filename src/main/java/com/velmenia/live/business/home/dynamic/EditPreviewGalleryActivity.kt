/*
 * A full-screen preview of image paths with a "current/total" counter, where the user can delete
 * images one at a time. loadData fills paths and calls setupPager, and the page listener keeps
 * position and the counter in step. Delete removes paths[position] and rebuilds the pager, or
 * finishes once the last image is gone. The back button, the back key and that last delete all end
 * in returnResult, which hands the remaining paths back with RESULT_OK.
 */
package com.velmenia.live.business.home.dynamic

import android.app.Activity
import android.content.Intent
import androidx.viewpager.widget.ViewPager
import app.live.PicturePagerAdapter
import com.velmenia.live.R
import dotc.common.BaseActivity2
import kotlinx.android.synthetic.main.activity_edit_preview_gallery.*
import app.live.ClickGuard

class EditPreviewGalleryActivity : BaseActivity2() {

    private var position = 0

    private val paths = ArrayList<String>()

    private var adapter: PicturePagerAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_preview_gallery
    }


    /**
     * Builds a new adapter over paths on every call, jumps to position and rewrites the counter,
     * e.g. position 0 of 3 paths shows "1/3".
     */
    private fun setupPager() {
        adapter = PicturePagerAdapter(this, paths)
        view_pager.adapter = adapter
        view_pager.setCurrentItem(position, true)
        tv_indicator.text = (position + 1).toString() + "/" + paths.size
    }

    override fun loadData() {
        position = intent.getIntExtra("Position", 0)

        val imgPathList = intent.getStringArrayListExtra("Path")
        // Without a "Path" extra the pager stays empty and the counter is never set.
        if (imgPathList != null) {
            paths.addAll(imgPathList)
            setupPager()
        }
    }

    override fun initView() {
        view_pager.offscreenPageLimit = 3
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(i: Int) {
                position = i
                tv_indicator.text = (position + 1).toString() + "/" + paths.size

            }
        })

        iv_back.setOnClickListener {
            // Taps for which ClickGuard.isFastClick() is true are dropped.
            if (ClickGuard.isFastClick()) return@setOnClickListener
            returnResult()
        }

        iv_delete.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            // Deleting the only image closes the screen and returns an empty list.
            if (paths.size == 1) {
                paths.removeAt(position)
                returnResult()
            } else {
                paths.removeAt(position)
                // Moves back one page, but never below 0: deleting index 3 of 5 shows index 2, and
                // deleting index 0 or 1 shows index 0.
                position = if (position - 1 > 0) {
                    position - 1
                } else {
                    0
                }
                setupPager()
            }
        }
    }

    /**
     * Back always reports RESULT_OK with the current paths, so the caller receives deletions even
     * when the user leaves this way.
     */
    override fun onBackPressed() {
        returnResult()
    }

    private fun returnResult() {
        val intent = Intent()
        intent.putStringArrayListExtra("Path", paths)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object Launcher {
        /**
         * The list is copied into an ArrayList for the extra, and the result comes back under
         * request code 103.
         */
        fun start(activity: Activity, paths: List<String>, position: Int) {
            val intent = Intent(activity, EditPreviewGalleryActivity::class.java)
            intent.putStringArrayListExtra("Path", ArrayList(paths))
            intent.putExtra("Position", position)
            activity.startActivityForResult(intent, 103)
        }
    }
}
