/*
 * Implements the splash screen. onCreate sends users without a refresh token to login and
 * finishes. Otherwise loadAd reads a cached JSON banner list from preferences and drops expired
 * banners. pickBanner then rotates to the one after the banner shown last time. A usable banner is
 * displayed with a three-step countdown ending in goToIndex; with none, the screen goes straight
 * to IndexActivity. The skip text also calls goToIndex, and tapping the ad opens IndexActivity
 * with a topic or web page on top. postHomeEvents dispatches home refresh actions on every create,
 * whichever branch runs.
 */
package com.velmenia.live.ui.activity

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import io.reactivex.functions.Action
import io.reactivex.android.schedulers.AndroidSchedulers
import app.live.AppConfig
import app.live.PopularBannerRequestAction
import io.reactivex.functions.Consumer
import app.live.FansBrandManager
import io.reactivex.Flowable
import com.bumptech.glide.Glide
import app.live.PopularListRefreshAction
import app.live.StatusBarUtil
import com.google.gson.reflect.TypeToken
import app.live.SharedPrefsUtil
import app.live.attachLifecycle
import com.velmenia.live.R
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.home.dynamic.TopicDynamicActivity
import com.velmenia.live.business.login.LoginStyleActivity
import com.velmenia.live.core.utils.analyticsReportWithArg
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.fromJsonType
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.data.been.BannerBean
import com.velmenia.live.ui.PureBaseActivity
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class LauncherActivity : PureBaseActivity() {

    /**
     * Set by loadAd and read by the skip handler for its analytics name; it stays null when no
     * banner is chosen.
     */
    private var adBanner: BannerBean? = null

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    fun loadAd() {
        val appAdConfigStr = getPreferenceString("adv3", "initargs")
        val bannerListType: Type = object : TypeToken<List<BannerBean>>() {}.type
        // A missing preference string or a null parse result both become an empty list, which
        // leads straight to goToIndex.
        val bannerList: List<BannerBean> = if (appAdConfigStr != null) (fromJsonType(appAdConfigStr, bannerListType) ?: emptyList()) else emptyList()
        val tempBigList = mutableListOf<BannerBean>()
        val currentTime = System.currentTimeMillis()
        if (bannerList.isEmpty()) {
            goToIndex()
            return
        } else {
            for (bean in bannerList) {
                // Only banners whose endTime is later than the current millisecond time are kept;
                // if all have expired, pickBanner gets an empty list and returns null.
                if (bean.endTime > currentTime) {
                    tempBigList.add(bean)
                }
            }
        }

        adBanner = pickBanner(tempBigList)
        var skip = true

        // A banner with an empty url is not shown, so skip stays true and the flow falls through
        // to goToIndex.
        if (adBanner != null && !TextUtils.isEmpty(adBanner!!.url)) {
            skip = false
            analyticsReportWithArg("ActivityPageSharePopupCli", adBanner!!.name)
            findViewById<ConstraintLayout>(R.id.cl_ad).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.mainView).apply {
                // With the mainView background cleared, the ad image fills the screen behind the
                // countdown.
                this.background = null
            }
            Glide.with(findViewById<ImageView>(R.id.iv_ad)).load(adBanner!!.url).into(findViewById<ImageView>(R.id.iv_ad))
            findViewById<ImageView>(R.id.iv_ad).setOnClickListener(AdClickListener(adBanner!!, this@LauncherActivity))
            startCountdown()
        }

        if (skip) {
            goToIndex()
        }
    }

    /**
     * Rotates through the list using the id saved under "adId". With ids [5,7,9], saved "7" gives
     * 9 and saved "9" wraps to 5. An unmatched saved "3" gives 5, as does an empty saved id. An
     * empty list returns null.
     */
    private fun pickBanner(tempBigList: MutableList<BannerBean>?): BannerBean? {
        val userPrefs = SharedPrefsUtil.getInstance()
        val id = userPrefs.getString("adId")
        var bannerBean: BannerBean? = null
        var autoId = ""
        if (!TextUtils.isEmpty(id)) {
            for (i in tempBigList!!.indices) {
                if (id == "" + tempBigList[i].id) {
                    if (i == tempBigList.size - 1) {
                        bannerBean = tempBigList[0]
                        autoId = tempBigList[0].id.toString() + ""
                    } else {
                        bannerBean = tempBigList[i + 1]
                        autoId = tempBigList[i + 1].id.toString() + ""
                    }
                    break
                }
                // Reached only on the last index without a match, since a match breaks out before
                // this check.
                if (i == tempBigList.size - 1) {//id没有匹配上
                    bannerBean = tempBigList[0]
                    autoId = tempBigList[0].id.toString() + ""
                }
            }
        } else {
            if (tempBigList != null && !tempBigList.isEmpty()) {
                bannerBean = tempBigList[0]
                autoId = tempBigList[0].id.toString() + ""
            }
        }

        // Written even when nothing was picked; the empty string then makes the next launch start
        // from the first banner.
        userPrefs.putString("adId", autoId)
        return bannerBean
    }

    private fun startCountdown() {
        // intervalRange emits 0, 1 and 2 at 0 s, 1 s and 2 s, showing "3s", "2s" and "1s". It
        // completes right after the last item, so goToIndex runs about two seconds after start.
        val disposable = Flowable.intervalRange(0, 3, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { }
                .doOnNext(Consumer<Long> {
                    findViewById<TextView>(R.id.tv_skip).text = String.format("%ds", 3 - it)
                })
                .doOnComplete(Action {
                    goToIndex()
                }).subscribe()
        disposable?.attachLifecycle(this)
    }

    private fun goToIndex() {
        FansBrandManager.fetchFansBrand()
        // Copying the launch intent carries its action, data and extras into IndexActivity.
        val i = Intent(intent)
        i.setClass(this@LauncherActivity, IndexActivity::class.java)
        startActivity(i)
        finish()
    }

    private fun postHomeEvents() {
        HomeStore.dispatch(PopularListRefreshAction(true))

        HomeStore.dispatch(PopularBannerRequestAction())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        StatusBarUtil.applyImmersiveMode(this@LauncherActivity, true, false, true, true)
        findViewById<TextView>(R.id.tv_skip).setThrottleClickListener {
            adBanner?.let { analyticsReportWithArg("StartPageSkipCli", it.name) }
            goToIndex()
        }
        val loginBean = AppConfig.getInstance().loginBean
        // A null loginBean, or a null or empty refreshToken, sends the user to login instead of
        // the ad flow.
        if (loginBean?.refreshToken.isNullOrEmpty()) {
            LoginStyleActivity.start(this)
            finish()
        } else {
            loadAd()
        }
        // Runs after either branch, including the one that already finished toward login.
        postHomeEvents()
    }

    class AdClickListener(private val banner: BannerBean, private val activity: LauncherActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            analyticsReportWithArg("StartPageCli", banner.name)
            FansBrandManager.fetchFansBrand()
            // Passed together to startActivities, the last intent ends up on top with
            // IndexActivity beneath it, so leaving the target page returns to IndexActivity.
            val extra = arrayOfNulls<Intent>(2)
            extra[0] = Intent(activity, IndexActivity::class.java)
            // A name containing the marker opens the topic page, with linkUrl parsed as the topic
            // id (0 if linkUrl is null). A non-numeric linkUrl throws, and only IndexActivity is
            // opened.
            if (banner.name.indexOf("JUMP_TO_NEWBIE_TOPIC") > -1) { //banner上补充了新手话题标识
                try {
                    val topicId = banner.linkUrl?.toInt() ?: 0
                    extra[1] = Intent(activity, TopicDynamicActivity::class.java)
                    extra[1]?.putExtra("TOPIC_ID", topicId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    activity.startActivity(extra[0])
                    activity.finish()
                    return
                }
            } else {
                extra[1] = Intent(activity, WebJSActivity::class.java)
                extra[1]?.putExtra("url", banner.linkUrl)
                extra[1]?.putExtra("title", banner.name)
            }
            // Both slots are filled on every path that reaches this line.
            activity.startActivities(extra as Array<Intent>)
            activity.finish()
        }
    }
}
