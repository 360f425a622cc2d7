package com.velmenia.live

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.PasswordEncoder
import app.live.SessionManager
import app.live.SharedPrefsUtil
import com.velmenia.live.business.live.multiaudio.im.LiveMultiAudioChatFragment
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.LoginBean
import live.ApiParams
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The room tests' shared part: members signed in through the app's login on the one stand-in
 * server, and the screens they open, closed after each test with the rooms they left live.
 */
abstract class RoomScreens {
    protected val server = TestServer.server
    protected val app get() = RuntimeEnvironment.getApplication()
    protected val opened = mutableListOf<ActivityController<*>>()

    /** What the screens under test are allowed. */
    protected open val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    companion object {
        private var count = 0
    }

    @Before
    fun openApp() {
        AppContextProvider.init(app)
        SharedPrefsUtil.instance = null
        AppConfig.InstanceHolder.setInstance(AppConfig())
        shadowOf(app).grantPermissions(*permissions)
    }

    /** The rooms end too: the tests share one server, and other screens list live rooms. */
    @After
    fun closeScreens() {
        opened.reversed().forEach { it.pause().stop().destroy() }
        server.endRooms()
    }

    /** A new member ([prepare] runs on its id first), signed in; switch back to it later with SessionManager.saveLogin. */
    protected fun member(name: String, prepare: (Int) -> Unit = {}): LoginBean {
        val phone = "1392900" + (1000 + ++count)
        prepare(server.addUser(phone, "86", PasswordEncoder.encode("pw1234"), name))
        return apiService().login(ApiParams.getInstance().requestLogin(phone, "pw1234"))
            .map(ApiResultDataMapper<LoginBean>()).blockingFirst().also { SessionManager.saveLogin(it) }
    }

    /** A new member opens its video room with this title through the API: its login, and its room as the Popular list lists it. */
    protected fun hostedRoom(name: String, title: String): Pair<LoginBean, LiveListPageBean.LiveItemPageBean> {
        val login = member(name)
        apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${login.roomNo}", title, "", 0, -1)).blockingFirst()
        val room = server.liveRoomOf(login.id)
        return login to LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo, login.id, name, "", "", title)
    }

    protected fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** The intent that started [cls], once a screen has started it. */
    protected fun startedOf(cls: Class<*>): Intent {
        var found: Intent? = null
        waitFor("${cls.simpleName} started") {
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            found != null
        }
        return found!!
    }

    protected fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    /** The lines of an audio room's public chat, as shown. */
    protected fun audioChat(activity: FragmentActivity): List<CharSequence> {
        val list = activity.supportFragmentManager.all().filterIsInstance<LiveMultiAudioChatFragment>().first().requireView()
            .findViewById<RecyclerView>(R.id.imMessages)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).mapNotNull { at ->
            adapter.createViewHolder(list, adapter.getItemViewType(at)).also { adapter.bindViewHolder(it, at) }.itemView
                .takeIf { it.visibility == View.VISIBLE }?.findViewById<TextView>(R.id.text)?.text
        }
    }
}
