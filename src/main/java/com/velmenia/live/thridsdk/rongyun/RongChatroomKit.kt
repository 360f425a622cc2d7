/*
 * Sets up the Rong IM SDK for the app. init points the SDK at fixed servers and starts it with a
 * key decrypted from one of two embedded encrypted pairs, chosen by the stored base URL. connect
 * gets a token, either from preferences or from the server (decrypted, with delayed retries on
 * failure), then connects; each successful connect registers the custom message types and
 * templates, plus an unread-count observer added only once, which posts sticky events. logout
 * clears the cached token. init, connect and logout return at once unless the imSdk config value
 * is "0" or "1".
 */
package com.velmenia.live.thridsdk.rongyun

import android.content.Context
import android.text.TextUtils
import app.live.AppConfig
import app.live.ApiResultDataMapper
import app.live.ConversationTemplateProvider
import app.live.CustomizeMessageItemProvider
import app.live.LogUtils
import app.live.AppLogger
import app.live.PrivateLetterRefresher
import app.live.RefreshEvent
import app.live.SharedPrefsUtil
import app.live.SimpleSubscriber
import app.live.TextMessageViewProvider
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.business.letter.custom.CustomizeMessage
import com.velmenia.live.business.letter.custom.LiveLinkMessage
import com.velmenia.live.business.letter.custom.LiveLinkMessageItemProvider
import com.velmenia.live.business.letter.custom.PrivateApplyMessage
import com.velmenia.live.business.letter.custom.PrivateApplyMessageItemProvider
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.decryptAsync
import com.velmenia.live.core.utils.decryptSignature
import com.velmenia.live.core.utils.fromJson2
import com.velmenia.live.core.utils.logMessage
import com.velmenia.live.data.been.live.SDKToken
import com.velmenia.live.data.been.live.multiaudio.EncryptedInfo
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.rong.imkit.RongIM
import io.rong.imkit.manager.IUnReadMessageObserver
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.UserInfo
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

@Suppress("DEPRECATION")
object RongChatroomKit {

    /**
     * Holds the pending token request or its retry timer; each new request or retry disposes the
     * previous one first, so only the latest stays active.
     */
    private var subscription: Disposable? = null

    /**
     * Each successful connect calls registerMessages, so this flag keeps the unread observer from
     * being added more than once.
     */
    private var unreadObserverAdded = false

    /**
     * Evaluated once on first access, so later changes to imSdk are not seen; when false, init,
     * connect and logout do nothing.
     */
    private val init: Boolean by lazy { AppConfig.getInstance().imSdk == "0" || AppConfig.getInstance().imSdk == "1" }

    // 融云 appKey，按当前服务器环境解密得到
    private val localId: String = computeLocalId()

    /**
     * Runs from the property initializer when the object is first touched, so the base URL must
     * already be stored in preferences by then.
     */
    private fun computeLocalId():String {
        val baseUrl = SharedPrefsUtil.getInstance().getUnicoBaseUrl()
        // Two fixed base URLs select the first pair; any other stored value, including null,
        // selects the second.
        val encryInfo = if (baseUrl == "http://dev.chatapp.example/" || baseUrl == "http://test.chatapp.example/") {
            fromJson2("""
        {
          "aseSignature": "x16Tx4stNethNXwfghd_ig==",
          "rsaSignature": "mINtu3acSUgGIezU9TQxj3gAnxm2smoo1SopeecFCd6N6rksQJC48A8nnYe8vpxPSC4rPaYGFiYsO+izxi4xbA=="
        }
        """.trimIndent(), EncryptedInfo::class.java)!!
        } else {
            fromJson2("""
        {
          "aseSignature": "JuAy_3aHobJPGhNqoBuSCA==",
          "rsaSignature": "PVgRTnZvbAaOU0SW4HdSdGGCcugvyN+9fYc4ihqIooegDmGr8SXfZukUVgfmJQzbYLA1VPoQ5YUfJ2KBJH71tA=="
        }
        """.trimIndent(), EncryptedInfo::class.java)!!
        }

        // The non-null assertions here and on fromJson2 throw during object initialization if the
        // embedded JSON lacks a field; a null decryption result becomes an empty string.
        val localId = decryptSignature(encryInfo.aseSignature!!, encryInfo.rsaSignature!!) ?: ""
        logMessage("rong localId result $localId")
        return localId
    }

    fun logout() {
        LogUtils.log(this) { "logout $init" }
        if (!init) {
            return
        }
        // Clearing the cached token makes the next connect fetch a fresh one from the server.
        SharedPrefsUtil.getInstance().setRongCloudToken("")
        RongIMClient.getInstance().logout()
    }

    private fun registerMessages() {

        // Returning null gives the SDK no user info right away; the user id is handed to
        // PrivateLetterRefresher instead.
        RongIM.setUserInfoProvider(object : RongIM.UserInfoProvider {
            override fun getUserInfo(userId: String): UserInfo? {
                AppLogger.debug("私信userId:$userId")
                PrivateLetterRefresher.refreshUserInfo(userId)
                return null
            }
        }, true)

        RongIM.getInstance().setMessageAttachedUserInfo(true)

        RongIM.registerMessageType(PrivateApplyMessage::class.java)
        RongIM.registerMessageTemplate(PrivateApplyMessageItemProvider())
        RongIM.registerMessageType(CustomizeMessage::class.java)
        RongIM.registerMessageTemplate(CustomizeMessageItemProvider())
        RongIM.registerMessageType(LiveLinkMessage::class.java)
        RongIM.registerMessageTemplate(LiveLinkMessageItemProvider())
        RongIM.registerMessageTemplate(TextMessageViewProvider())


        RongIM.getInstance().registerConversationTemplate(ConversationTemplateProvider())

        // Message types and templates are registered again on every successful connect; only the
        // observer below is guarded.
        if (unreadObserverAdded) {
            return
        }
        unreadObserverAdded = true
        RongIM.getInstance().addUnReadMessageCountChangedObserver(object : IUnReadMessageObserver {
            override fun onCountChanged(i: Int) {
                // Posting sticky means subscribers that register later still receive the most
                // recent total.
                EventBus.getDefault().postSticky(RefreshEvent("TOTAL_UNREAD_COUNT", i))
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
                Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PUBLIC_SERVICE,
                Conversation.ConversationType.APP_PUBLIC_SERVICE)
    }


    fun connect() {
        LogUtils.log(this) { "connect $init" }
        if (!init) {
            return
        }
        // The callback runs immediately when a token is cached, or later on the main thread after
        // the fetch and decryption succeed.
        requireRongCloudToken { token ->
            RongIM.connect(token, object : RongIMClient.ConnectCallbackEx() {
                override fun onSuccess(userid: String) {
                    AppLogger.debug("RongChatroomKit", "--onSuccess$userid")
                    registerMessages()
                }

                override fun onError(errorCode: RongIMClient.ErrorCode) {
                    AppLogger.debug("RongChatroomKit", "--onError$errorCode")
                }

                override fun onTokenIncorrect() {
                    AppLogger.debug("RongChatroomKit", "--onTokenIncorrect")
                    SharedPrefsUtil.getInstance().setRongCloudToken("")
                    // The rejected token was just removed from the cache, so this reconnect
                    // fetches a new one; the cycle repeats each time the server rejects the token.
                    Injection.mainHandler.postDelayed({ RongChatroomKit.connect() }, 3 * 1000L)
                }

                override fun OnDatabaseOpened(code: RongIMClient.DatabaseOpenStatus) {}
            })
        }
    }


    fun init(context: Context) {
        LogUtils.log(this) { "init $init" }
        if (!init) {
            return
        }

        // Server hosts are set before RongIM.init so the SDK uses them when it starts.
        setServerInfo("navsg01-glb.ronghub.com", "up.qbox.me")
        setStatisticDomain("statssg01-glb.ronghub.com")

        RongIM.init(context, localId, true)

    }


    private fun setServerInfo(naviServer: String, fileServer: String) {
        // Throws on an empty navigation host; the fixed value passed by init always passes this
        // check.
        if (TextUtils.isEmpty(naviServer)) {
            AppLogger.error("RongChatroomKit", "setServerInfo naviServer should not be null.")
            throw IllegalArgumentException("naviServer should not be null.")
        }
        RongIMClient.setServerInfo(naviServer, fileServer)
    }

    private fun setStatisticDomain(statisticServer: String) {
        RongIMClient.setStatisticDomain(statisticServer)
    }

    /**
     * i counts attempts, starting at 0. Example: the first request fails (i=0), so a retry runs
     * with i=1; that fails too, so another runs with i=2; if that fails, 2 < 2 is false and it
     * stops. This makes at most three requests. fz runs only when the token, both signatures and
     * the decrypted value are all non-null; otherwise it returns silently.
     */
    private fun requireRongCloudToken(i: Int = 0, fz: (String)->Unit) {
        val rongCloudToken = SharedPrefsUtil.getInstance().getRongCloudToken()
        if (!rongCloudToken.isNullOrEmpty()) {
            fz.invoke(rongCloudToken)
            return
        }
        subscription?.dispose()
        val observable = apiService().getRongCloudToken()
                .map(ApiResultDataMapper<SDKToken>())
                .subscribeOnIO()
                .observeOnMain()
        val subscriber = object : SimpleSubscriber<SDKToken>() {
            override fun onNext(t: SDKToken) {
                // Any missing field or a null decryption result ends the chain silently, with no
                // retry and no error callback.
                t.rongCloudToken?.run {
                    aseSignature?.let {
                        this@run.rsaSignature?.let {rsa->
                            decryptAsync(it, rsa){
                                it?.let { rongCloudToken->
                                    SharedPrefsUtil.getInstance().setRongCloudToken(rongCloudToken)
                                    fz.invoke(rongCloudToken)
                                }
                            }
                        }
                    }

                }

            }

            // The retry is driven by a timer, and the timer's Disposable replaces subscription, so
            // a later call can cancel the pending retry.
            override fun onError(e: Throwable) {
                if (i < 2) {
                    subscription?.dispose()
                    // 请求失败时延迟2秒重新请求，最多重试两次
                    subscription = Observable.timer(2000, TimeUnit.MILLISECONDS)
                            .subscribeOnIO()
                            .observeOnMain()
                            .doOnNext {
                                requireRongCloudToken(i + 1, fz)
                            }.subscribe()
                }
            }
        }
        // Stored so that a subsequent call can dispose this request before starting another.
        subscription = subscriber
        observable.subscribe(subscriber)

    }
}
