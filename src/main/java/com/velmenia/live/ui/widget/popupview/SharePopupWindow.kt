/*
 * Shows a bottom sheet of share targets and sends the chosen target, plus a prepared Bundle, to
 * ShareHelper. Callers first fill the Bundle and link parameters through prepareMemberShare,
 * prepareLiveShare or resetWithKey, each tagged with a key. Tapping an item records the platform
 * and calls share(), which builds a dynamic link for the scene, waits for a short link, the
 * long-link fallback or a 5-second timer, and takes whichever finishes first. The link and Bundle
 * are kept per key, so a later share with the same key sends the cached Bundle at once without
 * building a new link.
 */
package com.velmenia.live.ui.widget.popupview

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.AppConfig
import app.live.LoadingDialog2
import app.live.LocaleManager
import app.live.AppLogger
import app.live.ScreenUtil
import app.live.ShareHelper
import app.live.ShareItem
import app.live.ShareReportEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.firebase.dynamiclinks.DynamicLink
import com.lxj.xpopup.core.BottomPopupView
import com.velmenia.live.R
import com.velmenia.live.core.utils.postStickyEvent
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.MemberDetailBean
import com.velmenia.live.ui.adapter.SharePopupAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class SharePopupWindow(val mContext: Activity,
                       val title: String,
                       val shareSence: Int,
                       val allowShare: Boolean)
    : BottomPopupView(mContext) {

    /**
     * Holds the 5-second fallback timer from share(), so dismiss() can stop it if the sheet closes
     * first.
     */
    private var countdownDisposable: Disposable? = null

    /**
     * Stays null until a link is ready for the current key, and is set back to null when a new
     * link is requested. Every link callback checks it so that only the first result is used.
     */
    private var shareLink: String? = null
    /**
     * Carries the fields sent with each share. It is built by the prepare methods or resetWithKey,
     * and the link is added later. If it is still null, sendShareResult does nothing.
     */
    private var shareBundle: Bundle? = null
    private lateinit var loadingDialog: LoadingDialog2
    override fun getImplLayoutId() = R.layout.popup_window_share

    private var roomNo: String? = null
    private var ownerNickName: String? = null
    /**
     * Holds the query values passed to the ShareHelper link builders. It is cleared each time a
     * prepare call runs with a new key.
     */
    private val shareParams = HashMap<String, String>()

    private var dismissListener: DialogInterface.OnDismissListener? = null

    fun setDismissListener(listener: DialogInterface.OnDismissListener) {
        this.dismissListener = listener
    }

    /**
     * Is called instead of share() when scene 102 gets a tap on an item of type 105.
     */
    private var takeScreenShotListener: OnTakeScreenShotListener? = null
    fun setOnTakeScreenShotListener(listener: OnTakeScreenShotListener) {
        takeScreenShotListener = listener
    }

    override fun onCreate() {
        super.onCreate()

        loadingDialog = LoadingDialog2.create(mContext)

        findViewById<TextView>(R.id.tv_title).text = title

        findViewById<RecyclerView>(R.id.recycler_view).adapter = sharePopupAdapter

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                GridLayoutManager(findViewById<RecyclerView>(R.id.recycler_view).context, 4)

        // Copies the list into a mutable one so the extra item can be inserted.
        val shareItems = getShareItems().toMutableList()

        if (AppConfig.getInstance().isFacebookShareEnabled) {
            // Index 0 puts this item in the first cell of the four-column grid.
            shareItems.add(0, ShareItem(101, R.string.facebook, R.mipmap.facebook))
        }

        sharePopupAdapter.addData(shareItems)

        findViewById<RecyclerView>(R.id.recycler_view).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                AppLogger.log("分享一次直播：发送EventBus - MISSION_DAY_SHARE_LIVE")
                // Posts the event on every tap, before the branch below, so it is sent even when
                // scene 104 does nothing.
                postStickyEvent(ShareReportEvent(allowShare))
                val shareItem = adapter.getItem(position) as ShareItem
                // Must be set before share() runs, because sendShareResult later reads this value
                // to pick the platform.
                sharePlatform = shareItem.type
                when (shareSence) {
                    // in scene 102 the item of type 105 asks for a screenshot instead of a link
                    102 -> {
                        if (shareItem.type == 105) {
                            takeScreenShotListener?.onTakeScreenShot()
                        } else {
                            share()
                        }
                    }
                    // Taps in this scene only post the event and record the platform.
                    104 -> {

                    }
                    else -> {
                        share()
                    }
                }
            }
        })

        // A tap on the root layout closes the sheet.
        findViewById<ConstraintLayout>(R.id.cl_root).setOnClickListener {
            dismiss()
        }

        //修正根布局
        val blankHeight = ScreenUtil.getStatusBarHeight(mContext)
        // If the status bar height is 0, the blank view keeps the height set in its layout.
        if(blankHeight > 0){
            val params = findViewById<View>(R.id.v_blank).layoutParams
            params.height = blankHeight
            findViewById<View>(R.id.v_blank).layoutParams = params
        }
    }

    private var sharePlatform = -1

    /**
     * Returns an empty list for any scene not matched here, which leaves the grid with only the
     * optional first item.
     */
    private fun getShareItems(): List<ShareItem> {
        when (shareSence) {
            101 -> {
                return listOf(ShareItem(107, R.string.whatsapp, R.mipmap.whatsapp),
                        ShareItem(102, R.string.message, R.mipmap.message),
                        ShareItem(103, R.string.mail, R.mipmap.mail),
                        ShareItem(104, R.string.copy_link, R.mipmap.copy_link),
                        ShareItem(106, R.string.other, R.mipmap.other))
            }
            102 -> {
                return listOf(ShareItem(107, R.string.whatsapp, R.mipmap.whatsapp),
                        ShareItem(102, R.string.message, R.mipmap.message),
                        ShareItem(103, R.string.mail, R.mipmap.mail),
                        ShareItem(104, R.string.copy_link, R.mipmap.copy_link),
                        ShareItem(106, R.string.other, R.mipmap.other))
            }
            103 -> {
                return listOf(ShareItem(107, R.string.whatsapp, R.mipmap.whatsapp),
                        ShareItem(102, R.string.message, R.mipmap.message),
                        ShareItem(103, R.string.mail, R.mipmap.mail),
                        ShareItem(106, R.string.other, R.mipmap.other))
            }
            105 -> {
                return listOf(ShareItem(107, R.string.whatsapp, R.mipmap.whatsapp),
                        ShareItem(102, R.string.message, R.mipmap.message),
                        ShareItem(103, R.string.mail, R.mipmap.mail),
                        ShareItem(104, R.string.copy_link, R.mipmap.copy_link),
                        ShareItem(106, R.string.other, R.mipmap.other))
            }
            else -> {
                return listOf()
            }
        }
    }

    /**
     * Records the key that was used to build the current link. It starts empty, but needSetParams
     * still returns true at first because shareLink is null.
     */
    private var lastKey: String = ""
    private var currentKey = ""

    /**
     * Returns true when the cache cannot be reused. For example, after a link is built under key
     * "a", another call with "a" returns false, while a call with "b" returns true.
     */
    private fun needSetParams(): Boolean {
        return shareLink == null || shareBundle == null || currentKey != lastKey
    }

    fun prepareMemberShare(key: String, memberDetailBean: MemberDetailBean) {
        // The key is saved before the check, so that onShareLinkReady can later store it as
        // lastKey.
        currentKey = key
        if (!needSetParams()) {
            return
        }
        ownerNickName = memberDetailBean.nickName
        shareParams.clear()
        shareParams["UserId"] = memberDetailBean.id.toString()
        val bundle = Bundle()
        bundle.putString("AppName", "DEMO APP")
        bundle.putString("Title", mContext.getString(R.string.see_others_history, ownerNickName))
        bundle.putString("SubTitle", mContext.getString(R.string.something_good_to_share))
        bundle.putString("ImagePath", memberDetailBean.profilePicture)
        bundle.putString("Label", "DEMO APP")
        shareBundle = bundle
    }

    fun prepareLiveShare(key: String, liveInfo: LiveListPageBean.LiveItemPageBean, shareUserName: String) {
        currentKey = key
        if (!needSetParams()) {
            return
        }
        this.shareUserName = shareUserName
        shareParams.clear()
        roomNo = liveInfo.roomNo.toString()
        ownerNickName = liveInfo.roomOwnerNickName

        // Uses the room image first, then the owner's picture, and otherwise null. For example, an
        // empty roomImageUrl and a non-empty profile picture give the profile picture.
        val imagePath = if (!TextUtils.isEmpty(liveInfo.roomImageUrl))
            liveInfo.roomImageUrl
        else if (!TextUtils.isEmpty(liveInfo.roomOwnerProfilePicture))
            liveInfo.roomOwnerProfilePicture
        else null

        fillLiveParams(liveInfo)
        val bundle = Bundle()
        bundle.putString("AppName", "DEMO APP")
        bundle.putString("Title",
                mContext.getString(R.string.high_popularity, ownerNickName))
        bundle.putString("SubTitle", mContext.getString(R.string.share_come_on, ownerNickName, roomNo))
        bundle.putString("ImagePath", imagePath)
        bundle.putString("Label", "DEMO APP")
        shareBundle = bundle
    }

    private val sharePopupAdapter by lazy { SharePopupAdapter() }

    private var shareUserName: String = ""

    /**
     * The cache path skips the loading dialog and dispatches the stored Bundle, which already
     * holds the link, straight away.
     */
    private fun share() {
        if (!needSetParams()) {
            sendShareResult()
            return
        }
        // Clears any old link so that the null checks below accept the first new result.
        shareLink = null

        loadingDialog.show()

        val builder: DynamicLink.Builder?

        builder = when (shareSence) {
            101 -> ShareHelper.buildHomepageLink(shareParams)

            102 -> ShareHelper.buildLiveLink(shareParams)

            105 -> ShareHelper.buildMomentLink(shareParams)

            else -> null
        }

        // Scenes without a link builder, such as 103, skip the link and dispatch the Bundle as it
        // is.
        if (builder == null) {
            loadingDialog.cancel()
            sendShareResult()
            return
        }

        // Up to three paths can deliver a link: short-link success, the failure fallback and the
        // timer. Only the first one, while shareLink is still null, calls onShareLinkReady.
        builder.buildShortDynamicLink()?.addOnSuccessListener {
            if (shareLink == null) {
                onShareLinkReady(it.shortLink.toString())
            }
        }?.addOnFailureListener {
            // fall back to the long link when no short link could be built
            if (shareLink == null) {
                onShareLinkReady(builder.buildDynamicLink().uri.toString())
            }
        }

        // If neither short-link callback has fired after 5 seconds, the long link is used so the
        // loading dialog does not wait forever.
        countdownDisposable = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (shareLink == null) {
                        onShareLinkReady(builder.buildDynamicLink().uri.toString())
                    }
                }
    }

    /**
     * Storing currentKey as lastKey here is what lets later calls with the same key reuse the
     * cache. The order matters: the Bundle is filled before it is dispatched, and the sheet is
     * dismissed afterwards, which also stops the timer.
     */
    private fun onShareLinkReady(shareLink: String) {
        this.shareLink = shareLink
        lastKey = currentKey
        fillBundleBySence()
        sendShareResult()
        loadingDialog.cancel()
        dismiss()
    }

    /**
     * Scene 104 and any unlisted scene add no link to the Bundle.
     */
    private fun fillBundleBySence() {
        when (shareSence) {
            101 -> {
                fillHistoryBundle()
            }
            102 -> {
                fillShareLinkBundle()
            }
            103 -> {
                fillShareInLiveBundle()
            }

            105 -> {
                shareBundle?.putString("Link", shareLink)
            }

            else -> {

            }
        }
    }

    private fun fillShareLinkBundle() {
        shareBundle?.putString("Content", mContext.getString(R.string.share_click_link, shareUserName, roomNo, shareLink))
        shareBundle?.putString("Link", shareLink)
    }

    private fun fillHistoryBundle() {
        shareBundle?.putString("Content", mContext.getString(R.string.click_to_see_others_history, ownerNickName, shareLink))
        shareBundle?.putString("Link", shareLink)
    }

    private fun fillShareInLiveBundle() {
        shareBundle?.putString("Content", mContext.getString(R.string.share_in_live, ownerNickName, shareLink))
        shareBundle?.putString("Link", shareLink)
    }

    private fun fillLiveParams(liveItem: LiveListPageBean.LiveItemPageBean) {
        shareParams["roomId"] = liveItem.roomId.toString()
        shareParams["roomNo"] = liveItem.roomNo.toString()
        shareParams["roomOwnerId"] = liveItem.roomOwnerId.toString()
        // toString() is applied to the image URL directly, unlike the two fields below that fall
        // back to "".
        shareParams["backgroundImageUrl"] = liveItem.roomImageUrl.toString()
        shareParams["roomName"] = liveItem.roomName ?: ""
        shareParams["roomOwnerProfilePicture"] = liveItem.roomOwnerProfilePicture ?: ""
        shareParams["countryLangue"] = LocaleManager.getLanguage()
    }

    /**
     * Stops the pending timer first so it cannot fire after the sheet closes, then notifies the
     * listener with a null DialogInterface.
     */
    override fun dismiss() {
        if (countdownDisposable != null && !countdownDisposable!!.isDisposed) {
            countdownDisposable!!.dispose()
        }
        dismissListener?.onDismiss(null)
        super.dismiss()
    }

    /**
     * Writes the scene into the Bundle each time before handing it to ShareHelper together with
     * the platform chosen last.
     */
    private fun sendShareResult() {
        val bundle = shareBundle ?: return
        bundle.putInt("Sence", shareSence)
        ShareHelper(mContext as Activity).dispatchAction(sharePlatform, bundle)
    }

    interface OnTakeScreenShotListener {
        fun onTakeScreenShot()
    }

    /**
     * Builds a Bundle with only the fixed fields and no title, image or parameters. With the same
     * key and a ready link, it keeps the existing cache unchanged.
     */
    fun resetWithKey(key: String) {
        currentKey = key
        if (!needSetParams()) {
            return
        }
        shareParams.clear()
        val bundle = Bundle()
        bundle.putString("AppName", "DEMO APP")
        bundle.putString("Label", "DEMO APP")
        shareBundle = bundle
    }
}
