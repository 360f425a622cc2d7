/*
 * Refreshes the RongIM cached profile of one peer. It requests the private letter list for that
 * single phone, maps the API result, and on the main thread searches friends and then strangers
 * for a matching rongCloudId. The first match writes its nickname and avatar URI into the cache
 * and is logged.
 */
package app.live

import live.ApiParams

import android.net.Uri

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.letter.PrivateLetterListBean

import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

class PrivateLetterRefresher {

    companion object {
        fun refreshUserInfo(phone: String) {
            val ids = ArrayList<String>()
            ids.add(phone)
            // Runs on IO and delivers on main; nothing keeps the subscription, so repeated calls
            // start separate requests.
            apiService().getPrivateLetterList(ApiParams.getInstance().requestPhones(ids))
                    .map(ApiResultDataMapper())
                    .subscribeOnIO().observeOnMain().subscribe(UserInfoObserver(phone))
        }

        class UserInfoObserver(private val phone: String) : SimpleSubscriber<PrivateLetterListBean>() {

            override fun onNext(t: PrivateLetterListBean) {
                val friendList = t.friendList
                val strangeList = t.strangeList
                val source = ArrayList<PrivateLetterListBean.PeopleBean>()
                source.addAll(friendList)
                source.addAll(strangeList)
                for (peopleBean in source) {
                    if (peopleBean.rongCloudId.equals(phone)) {
                        // A null headImg is parsed as an empty string instead.
                        val userInfo = UserInfo(phone, peopleBean.nickName, Uri.parse(peopleBean.headImg ?: ""))
                        RongIM.getInstance().refreshUserInfoCache(userInfo)
                        AppLogger.log("私信刷新用户信息:" + peopleBean.nickName + ", " + peopleBean.headImg)
                        // Stopping at the first match means a friend entry wins over a stranger
                        // entry with the same id.
                        break
                    }
                }
            }
        }
    }
}
