/*
 * Shows the VIP tiers as tabs in a pager, with a header for a user who already holds a VIP level.
 * The tier list is read from SharedPrefsUtil when its stored "vipVersion" matches AppConfig's.
 * Otherwise it is fetched with getVipNameList, and a non-empty result is cached together with the
 * new version. Both paths end in showVipList, which builds the pager and selects the tab whose
 * vipLevel equals the user's. userBean and stateLayout are set in initView and read once the list
 * arrives.
 */
package com.velmenia.live.ui.activity

import live.ApiParams

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View

import com.velmenia.live.R
import com.velmenia.live.core.utils.toJson2
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.ReqVipListBean
import com.velmenia.live.data.been.UserBean

import dotc.common.BaseActivity2

import kotlinx.android.synthetic.main.activity_vip.*

import app.live.ApiManager
import app.live.ApiObserver
import app.live.AppConfig
import app.live.DateUtils
import app.live.GooglePayFragment
import app.live.GlideImageLoader
import app.live.JsonListParser
import app.live.RxTransformers
import app.live.SharedPrefsUtil
import app.live.StateLayout
import app.live.StatusBarUtil
import app.live.VipBadgeHelper
import app.live.VipPagerAdapter

class VipActivity : BaseActivity2() {
    private var stateLayout: StateLayout? = null

    /**
     * Null until showVipList finds a tier whose vipLevel equals the user's; it can be read from
     * outside but is only written here.
     */
    var vipName: String? = null
        private set

    private var userBean: UserBean? = null

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.applyImmersiveMode(this, true, false, true, false)
    }

    override fun getLayoutId() = R.layout.activity_vip

    override fun usesStatusBar() = false

    override fun loadData() {
        // The pay fragment is attached under a fixed tag before the tier list is requested.
        GooglePayFragment.attach(supportFragmentManager, "GOOGLE_PAY_FRAGMENT_TAG_VIP")
        loadVipList()
    }

    override fun initView() {
        // Wraps the pager so that error, empty and content states can replace it.
        stateLayout = StateLayout.create(this, viewpage)
        toolbar.setLeftIcon(R.mipmap.icon_nav_back)
        userBean = AppConfig.getInstance().userBean
    }

    private fun loadVipList() {
        val old = SharedPrefsUtil.getInstance().getString("vipVersion")
        val version = AppConfig.getInstance().vipVersion
        var list: List<ReqVipListBean>?

        if (old != version || old.isEmpty()) {

            // Fetches when the stored version differs from AppConfig's or nothing is stored yet;
            // the observer is bound to this activity's lifecycle.
            ApiManager.getInstance().apiService.getVipNameList(ApiParams.getInstance().requestBaseAlt()).compose(RxTransformers.bindToLifecycle(this)).subscribe(object : ApiObserver<ApiResult<List<ReqVipListBean>>>(this, false) {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // On failure the user header is hidden along with the error state.
                    rel_user.visibility = View.GONE
                    stateLayout?.showError()
                }

                override fun onSuccess(listApiResult: ApiResult<List<ReqVipListBean>>) {
                    if (listApiResult.errcode == 0) {
                        stateLayout?.showContent()
                        val data = listApiResult.data
                        // An empty or missing list shows content but caches nothing, so the
                        // version is not saved and the next open fetches again.
                        if (data == null || data.isEmpty()) {
                            return
                        }
                        SharedPrefsUtil.getInstance().putString("vipVersion", AppConfig.getInstance().vipVersion)
                        SharedPrefsUtil.getInstance().putString("vipList", listApiResult.data.toJson2())
                        //清空下详情
                        for (i in data.indices) {
                            // Overwrites the cached detail entry keyed by each returned tier id.
                            SharedPrefsUtil.getInstance().putString("vipDetail" + data[i].id, "")
                        }

                        showVipList(data)
                    } else
                        stateLayout?.showEmpty()
                }
            })
        } else {
            //版本一致时取缓存
            list = JsonListParser.parseList(SharedPrefsUtil.getInstance().getString("vipList"), ReqVipListBean::class.java) as List<ReqVipListBean>?
            if (list == null || list.isEmpty()) {
                stateLayout?.showEmpty()
                return
            }
            showVipList(list)
            stateLayout?.showContent()
        }

    }

    @SuppressLint("SetTextI18n")
    private fun showVipList(list: List<ReqVipListBean>) {
        if (list.isEmpty()) {
            return
        }
        viewpage.adapter = VipPagerAdapter(supportFragmentManager, list)
        tabLayout.setupWithViewPager(viewpage)
        // Keeps up to six pages on each side of the current one alive.
        viewpage.offscreenPageLimit = 6

        // The header only appears for vipLevel above zero, but the tab match below runs for any
        // user.
        if (userBean != null) {
            if (userBean!!.vipLevel > 0) {

                rel_user.visibility = View.VISIBLE

                GlideImageLoader.loadHead(userBean!!.profilePicture, iv_head)

                VipBadgeHelper.setVipSmallIcon(userBean!!.vipLevel, im_brand)
                // A missing expiry time is formatted as epoch zero.
                tv_time.text = DateUtils.formatDate(userBean?.vipExpireTime ?: 0L, "yyyy.MM.dd")

                GlideImageLoader.loadImage(userBean?.headframeUrl, iv_frame)
                iv_frame.visibility = View.VISIBLE

            }
            for (i in list.indices) {
                val bean = list[i]
                // Later matches win: with levels [1, 2, 2] and user level 2, tab 2 is selected and
                // its vipName is kept.
                if (bean.vipLevel == userBean?.vipLevel) {
                    vipName = bean.vipName
                    tv_name.text = userBean?.nickName + " " + vipName
                    viewpage.currentItem = i
                }
            }
        }
    }

    companion object {

        /**
         * Launches this screen from any Context.
         */
        fun start(cxt: Context) {
            cxt.startActivity(Intent(cxt, VipActivity::class.java))
        }

    }
}
