/*
 * Keeps the app's push token registered with the backend. checkUpdate asks Firebase Instance ID
 * for the current token without blocking, and the completion listener passes it to handleToken;
 * the messaging service also calls handleToken when Firebase issues a new token. handleToken
 * uploads at most once per calendar day, using the "frequency" preference in the "firebase" store
 * as the marker. TokenSubscriber writes that marker only after a response with errcode 0, so a
 * failed upload is tried again on the next call that same day.
 */
package com.velmenia.live.push

import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import app.live.ApiManager
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.savePreference
import com.velmenia.live.data.been.ApiResult
import app.live.Analytics
import live.ApiParams
import app.live.DateConverter
import app.live.DebugLogger
import io.reactivex.Observable
import app.live.SimpleSubscriber
import app.live.SharedPrefsUtil
import app.live.subscribeOnIO
import java.util.Date
import java.util.concurrent.TimeUnit

object FirebaseHelper {

    private val logger by lazy {
        DebugLogger(this::class.java.simpleName)
    }

    /**
     * A failed task stops here without a token; its exception goes to failureListener instead.
     */
    private val tokenListener = object : OnCompleteListener<InstanceIdResult> {
        override fun onComplete(task: Task<InstanceIdResult>) {
            logger.info("FirebaseInstanceId onComplete [${task.isSuccessful}]")
            if (!task.isSuccessful) {
                return
            }

            val token = task.result?.token
            handleToken(token)
        }
    }

    private val failureListener = object : OnFailureListener {
        override fun onFailure(e: Exception) {
            logger.info("FirebaseInstanceId onFailure")
            e.printStackTrace()
        }
    }

    private val cancelListener = object : OnCanceledListener {
        override fun onCanceled() {
            logger.info("FirebaseInstanceId onCancelled")
        }
    }

    fun checkUpdate() {
        // The stored token is read only for this log line; the decision to upload does not depend
        // on it.
        val realFirebaseToken = getPreferenceString("firebaseToken", "firebase")
        logger.info("checkUpdate realFirebaseToken $realFirebaseToken")
        val instanceId = FirebaseInstanceId.getInstance().instanceId
        instanceId.addOnCompleteListener(tokenListener)
        instanceId.addOnFailureListener(failureListener)
        instanceId.addOnCanceledListener(cancelListener)
    }

    internal fun handleToken(token: String?) {
        logger.info("handleToken $token")
        val date = DateConverter.format(Date().time, "yyyy/MM/dd")
        // The token is uploaded at most once per day
        if (getPreferenceString("frequency", "firebase") == date) {
            return
        }
        val observable: Observable<ApiResult<*>> = ApiManager.getInstance().apiService.updatePushToken(ApiParams.getInstance().requestFireBaseToken(token))
            .delay(5000, TimeUnit.MILLISECONDS).retry(2)
        observable.subscribeOnIO().subscribe(TokenSubscriber(token, date))

    }

    internal class TokenSubscriber(
        private val token: String?,
        private val date: String
    ) :
        SimpleSubscriber<ApiResult<*>>() {
        override fun onNext(t: ApiResult<*>) {
            // The token is stored on any response, even one with a failing errcode, and a null
            // token is stored as the text NULL.
            savePreference("firebaseToken", token ?: "NULL", "firebase")
            logger.info("handleToken onNext " + t.errcode)
            if (t.errcode == 0) {
                savePreference("frequency", date, "firebase")
                // The first element of uidAndToken is what gets saved through saveFireBaseToken.
                val fireToken = SharedPrefsUtil.getInstance().uidAndToken[0]
                SharedPrefsUtil.getInstance().saveFireBaseToken(fireToken)
            }
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            (Analytics.logEventFull(
                "VerificationLoginFail",
                "VerificationBtn",
                "",
                ""
            ))
        }
    }
}
