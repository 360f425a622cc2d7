/*
 * Loads sign-in gifts and sign-in info into LiveDataHolders, and performs the sign-in call itself.
 * Every request maps its API result, runs on the IO scheduler and delivers on the main thread.
 * Gift and info results update LiveData that views observe. The sign-in result goes straight to a
 * callback, and its subscriber is tied to a lifecycle owner.
 */
package app.live

import androidx.lifecycle.LifecycleOwner
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.MemberSignProfitDetail
import com.velmenia.live.data.been.SignInfoBean
import com.velmenia.live.data.been.sign.SignBean

class SignViewModel:BaseViewModel() {

	val signInfoLiveData = LiveDataHolder<SignInfoBean>()
	val signGiftsLiveData=LiveDataHolder<List<MemberSignProfitDetail>>()

	/**
	 * Errors here are left to SimpleSubscriber's default handling, unlike the info and sign-in
	 * requests.
	 */
	fun loadSignGifts() {
		apiService().getSignInGiftDetail()
			.map(ApiResultDataMapper())
			.subscribeOnIO().observeOnMain()
			.subscribe(object : SimpleSubscriber<List<MemberSignProfitDetail>>() {
				override fun onNext(t: List<MemberSignProfitDetail>) {
					signGiftsLiveData.value=t
				}
			})
	}

	fun loadSignInfo() {
		apiService().querySignInfo()
			.map(ApiResultDataMapper())
			.subscribeOnIO().observeOnMain()
			.subscribe(object : SimpleSubscriber<SignInfoBean>() {
				override fun onNext(t: SignInfoBean) {
					signInfoLiveData.value = t
				}

				// Failures are swallowed, so signInfoLiveData keeps its previous value.
				override fun onError(e: Throwable) {}
			})
	}


	/**
	 * Each call sends a new sign-in request; the callback runs only on a successful result.
	 */
	fun observeSignBean(owner: LifecycleOwner, callback:(bean: SignBean) -> Unit) {
		apiService().signIn()
			.map(ApiResultDataMapper())
			.subscribeOnIO().observeOnMain()
			.subscribe(SignBeanObserver(callback).also { it.attachLifecycle(owner) })
	}

	private class SignBeanObserver(private val callback:(bean: SignBean) -> Unit): SimpleSubscriber<SignBean>() {
		override fun onNext(t: SignBean) {
			callback.invoke(t)
		}

		/**
		 * An empty onError means a failed sign-in never invokes the callback.
		 */
		override fun onError(e: Throwable) {
		}
	}
}
