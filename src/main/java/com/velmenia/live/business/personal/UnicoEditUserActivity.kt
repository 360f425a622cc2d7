/*
 * Shows the signed-in member's profile for editing and sends each change to the server as soon as
 * it is made. Every resume fetches the user through AppConfig and repaints every row, the photo
 * grid and the tag list. Photos are added through FileChooser, removed through the option dialog,
 * and reordered by dragging, after which the new id order is posted. Gender, hometown and the
 * birthday picker each send one updateMember request, then reload the user so the screen reflects
 * the server's copy. Name, bio and tags are edited in other activities, and the next onResume
 * picks up their results.
 */
package com.velmenia.live.business.personal

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.EditUserImageBean
import com.velmenia.live.data.been.LabelInfo
import com.velmenia.live.data.been.UserBean
import com.velmenia.live.db.helper.DBMemberLabelHelper
import com.velmenia.live.ui.activity.ChooseCountryActivity
import com.velmenia.live.ui.activity.SetBioActivity
import com.velmenia.live.ui.activity.SetNameActivity
import com.velmenia.live.ui.activity.addtag.MineLabelsActivity
import com.velmenia.live.ui.adapter.EditLabelAdapter
import com.velmenia.live.ui.widget.FlowLayoutManager
import dotc.common.BaseActivity2
import app.live.ItemListDialog
import app.live.Analytics
import app.live.ApiManager
import app.live.ApiObserver
import live.ApiParams
import app.live.AppConfig
import app.live.DateConverter
import app.live.EditPhotoData
import app.live.EditPhotoSpanSizeLookup
import app.live.FileChooser
import app.live.ItemDragHelper
import app.live.ListUtils
import app.live.LoadingDialog
import app.live.LocaleManager
import app.live.PhotoTouchCallback
import app.live.RxTransformers
import app.live.SharedPrefsUtil
import androidx.appcompat.app.AlertDialog as SingleChoiceDialog
import app.live.SpaceItemDecoration
import app.live.ToastUtil
import java.io.File
import java.text.ParseException
import java.util.Calendar
import java.util.Date

/**
 * The userBean, imageList and gender fields are shared between the server callbacks and the click
 * handlers. Each successful load or upload replaces them.
 */
class UnicoEditUserActivity : BaseActivity2() {

    companion object {
        /**
         * Starts the screen with a plain intent and no extras. All of its data comes from the
         * fetch in onResume.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, UnicoEditUserActivity::class.java))
        }
    }

    private var photoAdapter: EditPhotoAdapter? = null
    /**
     * Stays null until the first load succeeds with a non-null memberDescribe. Until then the
     * name, gender, bio and tag clicks return without doing anything.
     */
    private var userBean: UserBean? = null
    /**
     * Loads, uploads and drag events replace this list wholesale. deletePhoto removes from it in
     * place, and setImages is called after each change.
     */
    private var imageList = mutableListOf<EditUserImageBean>()
    /**
     * Holds the label ids already added to the current tag adapter. Duplicate ids in the user's
     * labels are therefore shown only once.
     */
    private val selectedLabelIds = ArrayList<Int>()
    private var labelAdapter: EditLabelAdapter? = null
    /**
     * Makes sure the spacing decoration and flow layout manager are attached only once, even
     * though setupTagRecycler runs on every reload.
     */
    private var firstTagSetup = true
    /**
     * Starts from the cached AppConfig user in initView. It is then overwritten by each load and
     * by the gender dialog.
     */
    private var gender = 0
    /**
     * Must be set by loadData before the first fetch finishes, because onFinish calls cancel on
     * it. An uninitialised lateinit would throw there.
     */
    private lateinit var loadingDialog: Dialog

    override fun getLayoutId(): Int = R.layout.activity_unico_edit_user

    override fun loadData() {
        loadingDialog = LoadingDialog.create(this)
    }

    override fun initView() {
        bindClickListeners()

        // Two cells share the screen width minus 24dp. For example, a 1080px screen at density 3
        // gives (1080 - 72) / 2 = 504px, so the grid is 504px tall and each adapter item gets 504
        // by 252.
        var width = (Injection.screenWidth - dp2px(24)) / 2
        var height = width

        var param = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, width)
        val edit_pic_recycler = findViewById<RecyclerView>(R.id.edit_pic_recycler)
        edit_pic_recycler.layoutParams = param

        height = width / 2
        photoAdapter = EditPhotoAdapter(width, height)
        findViewById<RecyclerView>(R.id.edit_pic_recycler).adapter = photoAdapter
        // The grid is horizontal with two spans, so its fixed height is split between the two
        // rows.
        val gridLayoutManager = GridLayoutManager(this@UnicoEditUserActivity, 2, GridLayoutManager.HORIZONTAL, false)
        gridLayoutManager.spanSizeLookup = EditPhotoSpanSizeLookup(photoAdapter!!)
        val edit_pic_recycler2 = findViewById<RecyclerView>(R.id.edit_pic_recycler)
        edit_pic_recycler2.layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.edit_pic_recycler).bringToFront()
        photoAdapter?.setListener { action, obj ->
            when (action) {
                "photo_clicked" -> {
                    if (obj is EditPhotoData) {
                        val data = obj.data
                        // When the list has fewer than two images, a tap goes straight to the
                        // picker. Otherwise the option dialog offers edit or delete for the tapped
                        // entry.
                        if ((imageList?.size ?: 0) >= 2) {
                            showPhotoOptions(data)
                        } else {
                            openImagePicker()
                        }
                    }
                }
                "photo_swiped" -> {
                    try {
                        // If the cast fails, the stack trace is printed and the previous imageList
                        // is posted unchanged.
                        imageList = obj as ArrayList<EditUserImageBean>
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    uploadImages()
                }
            }
        }

        val swipeCallback = object : PhotoTouchCallback(photoAdapter!!) {
            // Turns off swipe gestures for this callback, so a photo can be reordered but not
            // dismissed by swiping.
            override fun isItemViewSwipeEnabled() = false
        }

        val swipeTouchHelper = ItemDragHelper(swipeCallback)
        swipeTouchHelper.attach(edit_pic_recycler2)

        gender = AppConfig.getInstance().getUserBean().gender
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so values changed in SetNameActivity, SetBioActivity
        // or MineLabelsActivity show up here.
        loadUserInfo()
    }

    override fun onDestroy() {
        // Clears the click listeners on the birthday, hometown, name, gender and bio views before
        // the activity is torn down.
        findViewById<TextView>(R.id.tv_ok).setOnClickListener (null)
        findViewById<TextView>(R.id.cancel).setOnClickListener (null)
        findViewById<ConstraintLayout>(R.id.edit_user_info_birth_cl).setOnClickListener(null)
        findViewById<ConstraintLayout>(R.id.edit_user_info_hometown_cl).setOnClickListener(null)
        findViewById<ConstraintLayout>(R.id.edit_user_info_name_cl).setOnClickListener(null)
        findViewById<ConstraintLayout>(R.id.edit_user_info_gender_cl).setOnClickListener(null)
        findViewById<ConstraintLayout>(R.id.edit_user_info_bio_cl).setOnClickListener(null)
        super.onDestroy()
    }

    // ─── Click listeners ──────────────────────────────────────────────────────

    private fun bindClickListeners() {
         // Shows the inline birthday_con panel that holds dpPicker. The cancel and tv_ok handlers
         // below hide it again.
         findViewById<ConstraintLayout>(R.id.edit_user_info_birth_cl).setThrottleClickListener  {
            findViewById<ConstraintLayout>(R.id.birthday_con).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.cancel).setThrottleClickListener {
            findViewById<ConstraintLayout>(R.id.birthday_con).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_ok).setThrottleClickListener {
            // The row text is written before the conversion because dateToStamp reads the date
            // back from this TextView. If conversion fails, the ParseException is caught and
            // nothing is sent.
            findViewById<TextView>(R.id.edit_user_info_birth_tv).text = getSelectedBirthday()
            findViewById<ConstraintLayout>(R.id.birthday_con).visibility = View.GONE
            try {
                val bday = DateConverter.dateToStamp(findViewById<TextView>(R.id.edit_user_info_birth_tv).text.toString())
                if (bday != null) {
                    saveBio(bday)
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }


        findViewById<ConstraintLayout>(R.id. edit_user_info_name_cl).setThrottleClickListener  {
            val user = userBean ?: return@setThrottleClickListener
            analyticsReport("EditNameCli", context)
            SetNameActivity.launch(this, user.nickName)
        }

        findViewById<ConstraintLayout>(R.id.edit_user_info_gender_cl).setThrottleClickListener  {
            val user = userBean ?: return@setThrottleClickListener
            // The gender dialog opens only while the stored gender is 0. Once the user picks 1 or
            // 2, the row no longer responds.
            if (user.gender == 0){
                analyticsReport("EditGenderCli", context)
                showGenderDialog()
            }

        }

        findViewById<ConstraintLayout>(R.id.edit_user_info_bio_cl).setThrottleClickListener  {
            val user = userBean ?: return@setThrottleClickListener
            // The bio editor opens only when memberDescribe is non-null, and it is given the
            // current text.
            val desc = user.memberDescribe ?: return@setThrottleClickListener
            analyticsReport("EditBioCli", context)
            SetBioActivity.launch(this, desc)
        }

        findViewById<ConstraintLayout>(R.id.edit_user_info_hometown_cl).setThrottleClickListener  {
            ChooseCountryActivity.launchForHomeTown(this)
        }

        findViewById<ConstraintLayout>(R.id.edit_user_info_tags_cl).setThrottleClickListener  {
            val user = userBean ?: return@setThrottleClickListener
            val labels = user.labels ?: return@setThrottleClickListener
            MineLabelsActivity.start(this, labels as ArrayList<Int?>)
        }

        findViewById<ConstraintLayout>(R.id.guide_cl).setThrottleClickListener {
            // Tapping the guide overlay dismisses it for this session. Whether it appears again is
            // decided by the SharedPrefsUtil flag.
            findViewById<ConstraintLayout>(R.id.guide_cl).visibility = View.GONE
        }
    }

    // ─── Load user info ───────────────────────────────────────────────────────

    private fun loadUserInfo() {
        AppConfig.getInstance().fetchUserInfo(this, object : AppConfig.UserCallback {
            override fun onSuccess(bean: UserBean?) {
                // If the user or memberDescribe is null, the method returns before anything is
                // painted. userBean keeps its previous value, and only onFinish runs.
                if (bean == null) {
                    return
                }
                if (bean.memberDescribe == null){
                    return
                }
                userBean = bean

                // Bio
                if (TextUtils.isEmpty(bean.memberDescribe)) {
                    findViewById<TextView>(R.id.edit_user_info_bio_tv).setText(R.string.edit_your_bio)
                } else {
                    findViewById<TextView>(R.id.edit_user_info_bio_tv).text = bean.memberDescribe
                }

                gender = bean.gender

                // Runs after userBean is assigned, because the picker reads its birthday from that
                // field.
                setupBirthdayPicker()

                imageList = ArrayList(bean.headImages)

                // The drag guide is shown at most once: only when the flag is unset and exactly
                // two images exist. The flag is marked at the same moment, so later loads hide it.
                if (!SharedPrefsUtil.getInstance().isEditImageGuide) {
                    if (imageList.size == 2) {
                        findViewById<ConstraintLayout>(R.id.guide_cl).visibility = View.VISIBLE
                        SharedPrefsUtil.getInstance().markEditImageGuide()
                    } else {
                        findViewById<ConstraintLayout>(R.id.guide_cl).visibility = View.GONE
                    }
                } else {
                    findViewById<ConstraintLayout>(R.id.guide_cl).visibility = View.GONE
                }
                photoAdapter?.setImages(imageList)

                // Birthday display
                findViewById<TextView>(R.id.edit_user_info_birth_tv).text =
                    DateConverter.format(
                        bean.birthday?.toLong() ?: 0L,
                        "yyyy-MM-dd"
                    )

                // Hometown
                findViewById<TextView>(R.id.edit_user_info_hometown_tv).text =
                    bean.currentResidence ?: AppConfig.getInstance().countryCode.countryName

                // Gender
                when (bean.gender) {
                    1 -> findViewById<TextView>(R.id.edit_user_info_gender_tv).setText(R.string.male)
                    2 -> findViewById<TextView>(R.id.edit_user_info_gender_tv).setText(R.string.famele)
                    else -> findViewById<TextView>(R.id.edit_user_info_gender_tv).setText(R.string.sex_secret)
                }

                // Nickname
                findViewById<TextView>(R.id.edit_user_info_name_tv).text =
                    bean.nickName ?: getString(R.string.bio_inputer_infor)

                // Tags
                setupTagRecycler()
            }

            override fun onFinish() {
                loadingDialog.cancel()
            }
        })
    }

    // ─── Gender ───────────────────────────────────────────────────────────────

    private fun showGenderDialog() {
        SingleChoiceDialog.Builder(this).apply {
            // The checked index is gender minus 1. The dialog only opens for gender 0, so the
            // index is -1 and no item is pre-checked.
            setSingleChoiceItems(R.array.personal_sex, (userBean?.gender ?: 1) - 1) { dialog, which ->
                dialog.cancel()
                // Maps the list position back to a gender code, so position 0 becomes 1 and
                // position 1 becomes 2. These match the 1 and 2 cases used for the gender row
                // text.
                this@UnicoEditUserActivity.gender = which + 1
                updateGender(this@UnicoEditUserActivity.gender)
            }
        }.create().show()
    }

    // ─── Tags ─────────────────────────────────────────────────────────────────

    private fun setupTagRecycler() {
        // A fresh adapter is created on each reload, so earlier labels are discarded rather than
        // appended to.
        labelAdapter = EditLabelAdapter()
        findViewById<RecyclerView>(R.id.edit_user_tags_recycler).adapter =
            labelAdapter

        if (firstTagSetup) {
            // This block is guarded because addItemDecoration stacks. Adding the 6dp spacing on
            // every reload would widen the gaps each time.
            findViewById<RecyclerView>(R.id.edit_user_tags_recycler).addItemDecoration(SpaceItemDecoration(dp2px(6)))
            findViewById<RecyclerView>(R.id.edit_user_tags_recycler).layoutManager = FlowLayoutManager()
            firstTagSetup = false
        }

        // Cleared alongside the new adapter so the dedupe check starts empty for this pass.
        selectedLabelIds.clear()
        val tags = userBean?.labels

        if (ListUtils.isNullOrEmpty(tags)) {
            // With no labels, an empty LabelInfo entry is added so the list still has a last item
            // to tap.
            labelAdapter?.addLabel(LabelInfo(), 999)
        }

        // Only the last item opens the label editor. Taps on real labels do nothing.
        labelAdapter?.setOnItemClickListener { adapter, _, position ->
            if (position == adapter.data.size - 1) {
                val user = userBean ?: return@setOnItemClickListener
                MineLabelsActivity.start(this, user.labels as ArrayList<Int?>)
            }
        }

        DBMemberLabelHelper.instance.loadLabelTypeMap(tags, LocaleManager.getLanguage()) { map ->
            val keys = ArrayList(map.keys)
            // Each tag id is looked up linearly among the loaded label keys. For example, tags [3,
            // 5, 3] with keys {3, 5} add label 3, then label 5, and skip the second 3 because
            // selectedLabelIds already holds it.
            for (t in tags!!) {
                var index = 0
                while (index < keys.size) {
                    if (t == keys[index].id && !selectedLabelIds.contains(t)) {
                        selectedLabelIds.add(t)
                        labelAdapter?.addLabel(keys[index], map[keys[index]] ?: 0)
                        break
                    }
                    index++
                }
            }
            // An empty trailing entry is appended only when fewer than 12 label types were loaded.
            if (keys.size < 12) {
                labelAdapter?.addLabel(LabelInfo(), 999)
            }
            // A single full refresh is done after all the addLabel calls inside the callback.
            labelAdapter?.notifyDataSetChanged()
        }
    }

    // ─── Images ───────────────────────────────────────────────────────────────

    private fun openImagePicker() {
        FileChooser.create(supportFragmentManager, this, object : FileChooser.FileChooserCallback {
            override fun onFileUploaded(url: String) {
                // Only the uploaded URL is used. The onFileSelected callback below ignores the
                // local file.
                loadImageList(url)
            }
            override fun onFileSelected(file: File) {}
        },this).show()

    }

    private fun loadImageList(imageUrl: String) {
        // An empty url means nothing was uploaded, so no request is made.
        if (TextUtils.isEmpty(imageUrl)) return

         ApiManager.getInstance().apiService
            .uploadHeadImage(ApiParams.getInstance().requestImage(imageUrl))
            .compose(RxTransformers.applySchedulers()).compose(RxTransformers.bindToLifecycle(this))
            .subscribe(object : ApiObserver<ApiResult<List<EditUserImageBean>>>(this, true) {
                override fun onSuccess(result: ApiResult<List<EditUserImageBean>>) {
                    // The server returns the whole image list after the upload, and it replaces
                    // the local copy. The guide check below repeats the one-time logic from
                    // loadUserInfo.
                    imageList = ArrayList(result.data)
                    if (!SharedPrefsUtil.getInstance().isEditImageGuide) {
                        if (imageList.size == 2) {
                            findViewById<ConstraintLayout>(R.id.guide_cl).visibility = View.VISIBLE
                            SharedPrefsUtil.getInstance().markEditImageGuide()
                        } else {
                            findViewById<ConstraintLayout>(R.id.guide_cl).visibility = View.GONE
                        }
                    } else {
                        findViewById<ConstraintLayout>(R.id.guide_cl).visibility = View.GONE
                    }
                    photoAdapter?.setImages(imageList)
                }
            })
    }

    private fun deletePhoto(imageId: Long) {
        // The id is sent as a string, and the local list is changed only after the server reports
        // success.
        ApiManager.getInstance().apiService
            .delHeadImage(ApiParams.getInstance().requestImageId(imageId.toString()))
            .compose(RxTransformers.applySchedulers()).compose(RxTransformers.bindToLifecycle(this))
            .subscribe(object : ApiObserver<ApiResult<*>>(this, true) {
                override fun onSuccess(result: ApiResult<*>) {
                    // Falls back to the first entry when the id is not in the list
                    val found = imageList.indexOfFirst { it.imageId == imageId }
                    val index = if (found < 0) 0 else found
                    imageList.removeAt(index)
                    photoAdapter?.setImages(imageList)
                }
            })
    }

    private fun uploadImages() {
        // An empty list is never posted. Otherwise, the current order of imageList, as left by the
        // drag, is sent as the new head-image order.
        if (ListUtils.isNullOrEmpty(imageList)) return

        ApiManager.getInstance().apiService
            .headImageSet(
                ApiParams.getInstance()
                    .requestImageIds(imageList)
            )
            .compose(RxTransformers.applySchedulers()).compose(RxTransformers.bindToLifecycle(this))
            .subscribe(object : ApiObserver<ApiResult<*>>(this, true) {
                override fun onSuccess(result: ApiResult<*>) {
                    // nothing to do
                }
            })
    }

    private fun showPhotoOptions(image: EditUserImageBean?) {
        // A null image offers only the edit item, which reopens the picker. A real image offers
        // only delete.
        val builder = ItemListDialog.Builder(this)
        if (image == null) {
            builder.addItem(getString(R.string.edit)) { _, _ ->
                openImagePicker()
            }
        } else {
            builder.addItem(getString(R.string.delete)) { _, _ ->
                deletePhoto(image.imageId)
            }
        }
        builder.create().show()
    }

    // ─── Save values ─────────────────────────────────────────────────────────

    private fun updateGender(newGender: Int) {
        ApiManager.getInstance().apiService
            .updateMember(
                ApiParams.getInstance()
                    .updateProfile("", null, newGender, null, null, null)
            )
            .compose(RxTransformers.applySchedulers()).compose(RxTransformers.bindToLifecycle(this))
            .subscribe(object : ApiObserver<ApiResult<*>>(this) {
                override fun onSuccess(result: ApiResult<*>) {
                    // Changes are confirmed only when errcode is 0. The reload then repaints the
                    // screen and turns off the gender row through the gender check.
                    if (result.errcode == 0) {
                        ToastUtil.show(getString(R.string.saved))
                        loadUserInfo()
                    }
                }
            })
    }

    private fun saveHometown(newPlaceOfOrigin: String) {
        ApiManager.getInstance().apiService
            .updateMember(
                ApiParams.getInstance()
                    .updateProfile("", null, -1, null, null, newPlaceOfOrigin)
            )
            .compose(RxTransformers.applySchedulers()).compose(RxTransformers.bindToLifecycle(this))
            .subscribe(object : ApiObserver<ApiResult<*>>(this) {
                override fun onSuccess(result: ApiResult<*>) {
                    if (result.errcode == 0) {
                        ToastUtil.show(getString(R.string.saved))
                        loadUserInfo()
                    }
                }
            })
    }

    private fun saveBio(newBio: String) {
        ApiManager.getInstance().apiService
            .updateMember(
                ApiParams.getInstance()
                    .updateProfile("", null, -1, null, newBio, null)
            )
            .compose(RxTransformers.applySchedulers()).compose(RxTransformers.bindToLifecycle(this))
            .subscribe(object : ApiObserver<ApiResult<*>>(this) {
                override fun onSuccess(result: ApiResult<*>) {
                    if (result.errcode == 0) {
                        Analytics.logEvent("EditGenderSuc")
                        ToastUtil.show(getString(R.string.saved))
                        loadUserInfo()
                    }
                }
            })
    }

    // ─── Date picker helpers ──────────────────────────────────────────────────

    private fun setupBirthdayPicker() {
        val birthday = userBean?.birthday
        val year: Int
        val month: Int
        val day: Int
        // A stored birthday is read as epoch milliseconds. Without one, the picker starts 18 years
        // before today, which falls inside the range set below.
        if (!birthday.isNullOrEmpty()) {
            val date = Date(birthday.toLong())
            val cal = Calendar.getInstance().apply { time = date }
            year = cal.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, which is the same convention DatePicker.init expects,
            // so it is passed as is.
            month = cal.get(Calendar.MONTH)
            day = cal.get(Calendar.DAY_OF_MONTH)
        } else {
            val cal = Calendar.getInstance()
            year = cal.get(Calendar.YEAR) - 18
            month = cal.get(Calendar.MONTH)
            day = cal.get(Calendar.DAY_OF_MONTH)
        }

        val datePicker = findViewById<DatePicker>(R.id.dpPicker)
        // The change listener is empty. The chosen date is read only when tv_ok is pressed.
        datePicker.init(year, month, day) { _, _, _, _ -> }

        // Selectable ages range from 16 to 99 years (365-day years)
        val maxDate = System.currentTimeMillis() - 504576000000L
        val minDate = System.currentTimeMillis() - 3122064000000L
        findViewById<DatePicker>(R.id.dpPicker).setMaxDate(maxDate)
        findViewById<DatePicker>(R.id.dpPicker).setMinDate(minDate)
        findViewById<DatePicker>(R.id.dpPicker).descendantFocusability = 393216
    }

    private fun getSelectedBirthday(): String {
        val calendar = Calendar.getInstance()
        // The picker's zero-based month goes straight into Calendar.set. The time of day is left
        // at the current time, but the yyyy-MM-dd format drops it.
        calendar.set(
            findViewById<DatePicker>(R.id.dpPicker).year,
            findViewById<DatePicker>(R.id.dpPicker).month,
            findViewById<DatePicker>(R.id.dpPicker).dayOfMonth
        )
        return DateConverter.format(
            calendar.timeInMillis,
            "yyyy-MM-dd"
        )
    }

    // ─── Activity result ─────────────────────────────────────────────────────

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hometown picker
        if (resultCode == 999 && data != null) {
            val country = data.getStringExtra("home_town")
            if (country != null) saveHometown(country)
        }
    }
}
