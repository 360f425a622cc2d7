/*
 * Lets the user pick pictures from the device's image store and returns their paths to the calling
 * activity. initView reads how many pictures the caller already has. It then fills an all-photos
 * node and per-directory nodes from a MediaStore query, and shows the all-photos list in a
 * three-column grid with a take-photo header. Selection state lives in SelectPictureAdapter. The
 * save button, the header's file chooser, ok and onActivityResult each end the activity with a
 * RESULT_OK intent carrying paths, while the back icon and system back share one exit path that
 * may ask for confirmation.
 */
package com.velmenia.live.business.home.dynamic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.adapter.SelectPictureAdapter
import app.live.ConfirmDialogFragment
import app.live.DefaultConfig
import app.live.ExitDialog
import app.live.FileChooser
import app.live.FileNode
import app.live.ImageItem
import dotc.common.BaseActivity2
import kotlinx.android.synthetic.main.activity_select_picture.*
import java.io.File
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getScreenWidth
import app.live.ClickGuard

class SelectPictureActivity : BaseActivity2() {

    /**
     * Confirmation shown on leaving when the caller held no pictures but some are selected here;
     * built on first need and then reused.
     */
    private var dialog: ConfirmDialogFragment? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_select_picture
    }

    private var photoFile: File? = null

    /**
     * How many more pictures may be selected here: the configured limit minus the count passed by
     * the caller.
     */
    private var maxNum: Int = 0

    private lateinit var pictureAdapter: SelectPictureAdapter

    /**
     * Maps a directory path to its node's index in folders while images load; set to null once
     * loading ends.
     */
    private var dirIndexMap: HashMap<String, Int>? = HashMap()
    /**
     * Index 0 holds allPhotosFolder; directory nodes follow in the order they first appear in the
     * query.
     */
    private val folders: ArrayList<FileNode> = ArrayList()
    private var allPhotosFolder = FileNode()
    private var currentFolder = FileNode()

    override fun initView() {

        // For example, with a limit of 9 and 3 pictures already held by the caller, maxNum is 6; a
        // missing extra gives the full limit.
        maxNum = DefaultConfig.limit - intent.getIntExtra(getIntentMaxNumKey(), 0)

        allPhotosFolder = FileNode()
        allPhotosFolder.path = "/全部照片"
        currentFolder = allPhotosFolder
        folders.add(allPhotosFolder)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ClickGuard.isFastClick()) {
                    return
                }
                // maxNum below the limit means the caller already holds pictures, so the activity
                // closes without a warning; otherwise any current selection would be lost, and the
                // dialog asks first.
                if (maxNum < DefaultConfig.limit) {
                    finish()
                } else {
                    if (pictureAdapter.getSelectedPaths().size > 0) {
                        if (dialog == null) {
                            dialog = ConfirmDialogFragment.newInstance(
                                2,
                                getString(R.string.discard_publish_hint),
                                getString(R.string.post),
                                getString(R.string.discard)
                            )
                            dialog?.setConfirmListener(object : ConfirmDialogFragment.ConfirmListener {
                                // Only the cancel callback closes the activity; onConfirm does
                                // nothing, so the user stays on the picker.
                                override fun cancel() {
                                    finish()
                                }

                                override fun onConfirm() {}
                            })
                        }
                        dialog?.show(supportFragmentManager, ExitDialog::class.java.name)
                    } else {
                        finish()
                    }
                }


            }
        })
        // Plain label until the first toggle; later toggles append the selection count.
        btn_save.text = getString(R.string.done)
        // Must run before addData below, because that call takes the children this query fills.
        loadLocalImages()
        findViewById<TextView>(R.id.tv_title).setOnClickListener(EmptyClickListener.instance)
        // A click with nothing selected is ignored; otherwise the selected paths go back under the
        // "Path" key.
        findViewById<Button>(R.id.btn_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ClickGuard.isFastClick()) {
                    return
                }
                if (pictureAdapter.getSelectedPaths().isEmpty()) {
                    return
                }
                val intent = Intent()
                intent.putStringArrayListExtra("Path", pictureAdapter.getSelectedPaths())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

        // Created after the click listeners above, which read this lateinit only when clicked, by
        // which time it is set.
        pictureAdapter = SelectPictureAdapter(maxNum)
        findViewById<RecyclerView>(R.id.rv_pictures).setAdapter(pictureAdapter)
        findViewById<RecyclerView>(R.id.rv_pictures).layoutManager =
            GridLayoutManager(this, 3)

        pictureAdapter.addData(allPhotosFolder.children)

        pictureAdapter.setOnItemChildClickListener(object :
            BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.fl_index -> {
                        // After each toggle the button is enabled only with at least one
                        // selection, and its label gets the count appended, so three selections
                        // add "(3)".
                        pictureAdapter.togglePath((adapter.getItem(position) as ImageItem).path)
                        val size = pictureAdapter.getSelectedPaths().size
                        btn_save.isEnabled = size > 0
                        btn_save.text =  getString(R.string.done) + "($size)"
                    }

                    R.id.square_layout_item -> {
                        // Opens the gallery with every loaded path, the current selection, the
                        // tapped position and the remaining limit.
                        DynamicPhotoGalleryActivity.start(
                            this@SelectPictureActivity,
                            allPhotosFolder.childNames,
                            pictureAdapter.getSelectedPaths(),
                            position, this@SelectPictureActivity.maxNum
                        )

                    }
                }

            }

        })
        val headView =
            LayoutInflater.from(this).inflate(R.layout.item_take_photo, null)
        // A third of the screen width less 9dp, so the header is about the size of one cell in the
        // three-column grid.
        headView.setMinimumHeight(getScreenWidth() / 3 - dp2px(9))
        pictureAdapter.addHeaderView(headView)
        headView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (ClickGuard.isFastClick()) {
                    return
                }
                // Taking a photo adds one more picture, so it is refused when that would exceed
                // maxNum: with maxNum 6 and 6 selected, 7 > 6 returns.
                if (pictureAdapter.getSelectedPaths().size + 1 > maxNum) return

                val fileChooser: FileChooser = FileChooser.create(
                    getSupportFragmentManager(),
                    this@SelectPictureActivity,
                    object : FileChooser.FileChooserCallback {
                        // A chosen file ends the picker at once, returning only that one path
                        // without the grid selection.
                        override fun onFileChosen(file: File?) {
                            if (file != null) {
                                val intent: Intent = Intent()
                                intent.putStringArrayListExtra(
                                    "Path",
                                    arrayListOf<String>(file.absolutePath)
                                )
                                setResult(RESULT_OK, intent)
                                finish()
                            }
                        }

                        override fun onFileChosen(path: String?) {}
                    },
                    this@SelectPictureActivity
                )
                // Only files can be picked, not folders.
                fileChooser.setFolderSelectable(false)
                fileChooser.open()

            }

        })

    }

    /**
     * Returns the selection under pathsKey rather than "Path", and does nothing while nothing is
     * selected.
     */
    fun ok(view: View) {
        if (pictureAdapter.getSelectedPaths().size > 0) {
            val intent = Intent()
            intent.putExtra(pathsKey, pictureAdapter.getSelectedPaths())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 3 appends photoFile's path to the adapter's own selected list before returning
        // that list; photoFile must be non-null here or the !! throws.
        if (requestCode == 3) run {
            val list = pictureAdapter.getSelectedPaths()
            list.add(photoFile!!.absolutePath)
            val intent = Intent()
            intent.putExtra(pathsKey, pictureAdapter.getSelectedPaths())
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else if (requestCode == 102 && data != null) {
            setResult(Activity.RESULT_OK,data)
            finish()
        }
    }

    override fun onBackPressed() {
        // Routes system back through the back icon, so both share the fast-click guard and the
        // discard confirmation.
        findViewById<ImageView>(R.id.iv_back).performClick()

    }

    companion object {
        private var intentMaxNumKey = "intent_max_num"

        @JvmField //静态转换为java使用
        var pathsKey = "paths"

        fun getIntentMaxNumKey(): String {
            return intentMaxNumKey
        }

        /**
         * Launches for result with request code 102; maxNum here is the count the caller already
         * holds, which initView subtracts from the limit.
         */
        fun start(activity: Activity, maxNum: Int) {
            val intent = Intent(activity, SelectPictureActivity::class.java)
            intent.putExtra(getIntentMaxNumKey(), maxNum)
            activity.startActivityForResult(intent, 102)
        }
    }

    private fun loadLocalImages() {
        // 查询条件，指定要查询的列和排序方式
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // Newest first, so the first row seen in each directory becomes its label, and the first
        // image overall labels the all-photos node.
        val sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC"
        val query = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection, "", null, sortOrder
        )
        try {
        // An empty or failed query leaves every node without children; the finally block closes
        // the cursor in all cases.
        if (query != null && query.moveToFirst()) {
            val columnIndex = query.getColumnIndex(MediaStore.Images.Media.DATA)
            do {
                val imagePath = query.getString(columnIndex)
                if (!TextUtils.isEmpty(imagePath)) {
                    // Only all-lower-case or all-upper-case gif endings are skipped; inside
                    // do-while, continue still goes on to moveToNext.
                    if (imagePath!!.endsWith("gif") || imagePath.endsWith("GIF")) {
                        continue
                    }
                    val imageFile = File(imagePath)
                    // Only files still present on disk join the all-photos list; the directory
                    // grouping below runs regardless.
                    if (imageFile.exists()) {
                        allPhotosFolder.children.add(ImageItem(imagePath))
                    }

                    // group images by their parent directory
                    val parentFile = File(imagePath).getParentFile() ?: continue
                    val dirPath = parentFile.absolutePath
                    val dirNode: FileNode
                    if (!dirIndexMap!!.containsKey(dirPath)) {
                        dirNode = FileNode()
                        dirNode.path = dirPath
                        dirNode.label = imagePath
                        folders.add(dirNode)
                        // allPhotosFolder sits at index 0, so the first new directory is stored
                        // with index 1.
                        dirIndexMap!![dirPath] = folders.indexOf(dirNode)
                    } else {
                        dirNode = folders.get(dirIndexMap!![dirPath]!!)
                    }
                    dirNode.children.add(ImageItem(imagePath))
                }
            } while (query.moveToNext())
        }
        } finally {
            query?.close()
        }
        // With the map gone, this method must run only once per instance, since a second call
        // would fail at the !! lookups.
        dirIndexMap = null
        if (allPhotosFolder.children.isNotEmpty()) currentFolder.label =
            allPhotosFolder.children[0].path

    }

    /**
     * Restores photoFile after recreation from the "path" entry written in onSaveInstanceState.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val path = savedInstanceState.getString("path")
        if (path != null) {
            photoFile = File(path)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved while photoFile is null, so a restore then leaves it null.
        if (photoFile == null) {
            return
        }
        outState.putString("path", photoFile!!.absolutePath)
    }

    override fun loadData() {

    }

}
