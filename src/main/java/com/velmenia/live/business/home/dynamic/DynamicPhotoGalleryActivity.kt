/*
 * A full-screen pager over a list of image paths where the user marks images, up to a limit, and
 * sends the marked ones back to the caller. loadData reads the paths, the already-selected paths,
 * the start page and the limit from the intent, then builds the pager. initView wires page
 * changes, the badge toggle and the save button. All of them share position, selected and
 * selectedPaths, and every refresh goes through updateSelectionUi. Tapping an image shows or hides
 * the surrounding controls, and save returns the selection with RESULT_OK.
 */
package com.velmenia.live.business.home.dynamic

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.live.PicturePagerAdapter
import com.velmenia.live.R
import dotc.common.BaseActivity2
import kotlinx.android.synthetic.main.activity_photo_gallery.*

class DynamicPhotoGalleryActivity : BaseActivity2() {

    // Index into paths of the page on screen; it is updated on every page change and used to find
    // the current path.
    private var position = 0

    // Tracks whether paths[position] is in selectedPaths; the badge toggle branches on it, so it
    // must change whenever either of those does.
    private var selected = false

    // Upper bound on selectedPaths size; if the extra is absent it is 0 and no new image can be
    // added.
    private var maxSelect = 0

    private var adapter: PicturePagerAdapter? = null

    // Kept in picking order, because a path's 1-based index here is the number drawn on the badge,
    // e.g. the third pick shows "3".
    private val selectedPaths = ArrayList<String>()

    private val paths = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_gallery
    }

    override fun loadData() {
        val intent = intent
        if (intent != null) {
            position = intent.getIntExtra("Position", 0)
            val fromList = intent.getStringArrayListExtra("ImagePath")
            if (fromList != null) {
                // Pre-selected paths from the caller go first, so new picks are numbered after
                // them.
                selectedPaths.addAll(fromList)
            }
            val imgPathList = intent.getStringArrayListExtra("Path")
            if (imgPathList != null) {
                paths.addAll(imgPathList)
                adapter = PicturePagerAdapter(this, paths)
                view_pager.adapter = adapter
                view_pager.setCurrentItem(position, true)
                // The visibility of iv_back stands for the current state of all the controls when
                // deciding whether to hide or show them.
                adapter?.setImageClickCallback {
                    if (iv_back.visibility == View.VISIBLE) {
                        setChromeVisible(false)
                    } else {
                        setChromeVisible(true)
                    }
                }
            }

            maxSelect = intent.getIntExtra(SelectPictureActivity.getIntentMaxNumKey(), 0)

            // The badge and button are only refreshed here when something is already selected;
            // with an empty selection they keep their layout state. paths[position] needs position
            // to lie inside paths.
            if (!selectedPaths.isNullOrEmpty()) {
                if (selectedPaths.indexOf(paths[position]) != -1) {
                    selected = true
                    updateSelectionUi(true)
                } else {
                    updateSelectionUi(false)
                }
            }
        }
    }

    override fun initView() {
        btn_save.visibility = View.VISIBLE
        view_pager.offscreenPageLimit = 3
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(i: Int) {
                position = i

                // Same guard as in loadData: with nothing selected, a page change leaves the badge
                // and button as they are.
                if (!selectedPaths.isNullOrEmpty()) {
                    if (selectedPaths.indexOf(paths[position]) == -1) {
                        updateSelectionUi(false)
                        selected = false
                    } else {
                        selected = true
                        updateSelectionUi(true)
                    }
                }
            }
        })
        iv_back.setOnClickListener {
            finish()
        }

        val typeface = Typeface.createFromAsset(assets, "DIN_Medium.ttf")
        tv_index.typeface = typeface

        tv_index.setOnClickListener {
            //切换当前图片的选中状态
            if (selected) {
                // Removing a pick shifts every later pick down by one, so their badge numbers drop
                // the next time they are shown.
                selectedPaths.remove(paths[position])
                updateSelectionUi(false)
                selected = !selected
            } else {
                // Once the limit is reached the tap is ignored, e.g. with maxSelect 9 and 9
                // picked, nothing happens.
                if (selectedPaths.size < maxSelect) {
                    selectedPaths.add(paths[position])
                    updateSelectionUi(true)
                    selected = !selected
                }
            }
        }

        btn_save.setOnClickListener {
            val intent = Intent()
            // Only the selection goes back, under the same "Path" key that carried the full list
            // in.
            intent.putStringArrayListExtra("Path", selectedPaths)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        // Clears the callback so the adapter no longer holds the lambda that captures this
        // activity.
        adapter?.setImageClickCallback(null)
        super.onDestroy()
    }

    // When selected, the badge shows the 1-based index of the current path in selectedPaths on a
    // ring; otherwise it is blank. The save button is disabled when nothing is picked; otherwise
    // its label carries the count, e.g. two picks give the done text plus "(2)".
    private fun updateSelectionUi(selectedState: Boolean) {
        if (selectedState) {
            tv_index.text = (selectedPaths.indexOf(paths[position]) + 1).toString()
            tv_index.setBackgroundResource(R.drawable.shape_ring_22_32cefe)
        } else {
            tv_index.text = ""
            tv_index.setBackgroundResource(R.mipmap.picture_unselected)
        }

        if (selectedPaths.isEmpty()) {
            btn_save.isEnabled = false
            btn_save.setText(R.string.done)
        } else {
            btn_save.isEnabled = true
            btn_save.text = getString(R.string.done) + "(" + selectedPaths.size + ")"
        }

    }

    private fun setChromeVisible(visible: Boolean) {
        if (visible) {
            iv_back.visibility = View.VISIBLE
            tv_index.visibility = View.VISIBLE
            v_line.visibility = View.VISIBLE
            btn_save.visibility = View.VISIBLE
        } else {
            iv_back.visibility = View.GONE
            tv_index.visibility = View.GONE
            v_line.visibility = View.GONE
            btn_save.visibility = View.GONE
        }
    }


    companion object Launcher {
        /**
         * The result for request code 102 carries the selected paths under "Path".
         */
        fun start(activity: Activity, paths: ArrayList<String>, selectedPaths: ArrayList<String>, position: Int, maxSelect: Int) {
            val intent = Intent(activity, DynamicPhotoGalleryActivity::class.java)
            intent.putStringArrayListExtra("Path", paths)
            intent.putStringArrayListExtra("ImagePath", selectedPaths)
            intent.putExtra("Position", position)
            intent.putExtra(SelectPictureActivity.getIntentMaxNumKey(), maxSelect)

            activity.startActivityForResult(intent, 102)
        }
    }
}
