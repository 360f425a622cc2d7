/*
 * Robolectric tests for the live square screens: a PK invite dialog filling its list, a picture
 * chooser that hands back a cropped file, voice matching between members that ends in calls, the
 * square chat's friends page, the square page's voice match dialog with and without a saved
 * location fix, and the start-matching button. Members are created and signed in on the shared
 * test server. Peer members act through their own RTM clients, which the test creates. Each step
 * waits with waitFor, which runs the main looper until a condition holds.
 * AppRtmCallManager.callInfoB is process-wide state, so the square helpers reset the fields they
 * depend on.
 */
package com.velmenia.live

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.CallTypes
import app.live.RtmClientCallListener
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.core.utils.fromJson2 as parseJson
import l.MatchDialog
import com.velmenia.live.business.square.dialogs.StartMatchingClickListener
import com.velmenia.live.business.square.AppRtmCallManager
import com.velmenia.live.business.square.activity.CallingActivity
import com.velmenia.live.business.square.activity.ChatActivity
import android.view.ViewGroup
import com.velmenia.live.business.square.fragment.CallPhoneDialogFragment
import com.velmenia.live.business.square.fragment.SquareVoiceMatchDialogFragment
import com.velmenia.live.business.square.fragment.SquareFragment
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.savePreference
import live.ApiParams
import com.velmenia.live.core.utils.toJson2
import com.velmenia.live.data.been.square.CallNotifiesB
import com.velmenia.live.data.been.square.CallParamB
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.RtmClient
import app.live.AppContextProvider
import com.velmenia.live.business.live.video.pk.LivePKInviteViewModel
import com.velmenia.live.business.live.video.pk.LivePkInviteDialogFragment
import com.velmenia.live.ui.fragment.ChooseImgFragment
import common.OnCompletedListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The PK invite, picture choice and square screens that came from src/pending. */
@RunWith(RobolectricTestRunner::class)
class SquareTest {
    /**
     * A getter rather than a stored value, so each access returns the application Robolectric
     * built for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so AppContextProvider holds this test's application before any
     * screen or helper uses it.
     */
    @Before
    fun setUp() {
        AppContextProvider.init(app)
    }

    /**
     * The dialog gets room number 7 as its argument, and the view model is expected to hold the
     * three invite ids under that same key.
     */
    @Test
    fun pkInviteDialogListsTheHostsInvites() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = LivePkInviteDialogFragment().apply { arguments = bundleOf("extra_room_no" to 7) }
        dialog.show(activity.supportFragmentManager, "pk")
        // A lambda, so each check reads the current adapter. In the wait below, the view test
        // comes first and short-circuits, because requireView would throw before the dialog has a
        // view.
        val list = { dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!! }
        waitFor("the invite list") { dialog.view != null && list().itemCount == 3 }
        // Fetched with the activity as the scope, which is how the assertion reaches the state the
        // dialog filled.
        val state = ViewModelProviders.of(activity).get(LivePKInviteViewModel::class.java).state
        assertEquals(listOf("1", "2", "3"), state.pkInviteList[7])
    }

    /**
     * Two result requests run in order: the chooser intent, then the crop. Each is answered
     * through the same activity shadow, and the listener finally receives the crop's output file.
     */
    @Test
    fun chosenPictureIsCroppedAndHandedBack() {
        // Granted before the request, so the permission step has nothing left to ask.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val chooser = ChooseImgFragment()
        var chosen: File? = null
        chooser.setOnCompletedListener(object : OnCompletedListener<File> {
            override fun onResult(value: File?) { chosen = value }
        })
        // commitNow attaches the headless fragment at once, so the request below runs on an
        // attached fragment.
        activity.supportFragmentManager.beginTransaction().add(chooser, "choose").commitNow()

        chooser.requestStoragePermissionAndPick()
        // nextStartedActivityForResult removes the recorded request. The next read therefore
        // returns the crop request that follows.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        val picked = Uri.parse("content://media/external/images/media/9")
        // Answers that same request with RESULT_OK and the picked content uri as its data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))

        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        assertEquals(picked, crop.intent.data)
        // The crop is told to write here. The listener's file must have this uri's path, and it
        // must end in .png.
        val output = crop.intent.getParcelableExtra<Uri>("output")!!
        // The crop result carries an empty intent, so the file has to come from the output uri the
        // fragment chose, not from the result.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent())
        assertEquals(output.path, chosen!!.path)
        assertTrue(chosen!!.name.endsWith(".png"))
    }

    /** One member's side of RTM calls, answering nothing on its own. */
    private open class Calls : RtmClientCallListener {
        override fun onOnlineStatus(peerUid: String, online: Boolean) {}
        override fun onLocalInvitationReceivedByPeer(localInvitation: LocalInvitation?) {}
        override fun onLocalInvitationAccepted(localInvitation: LocalInvitation?, response: String?) {}
        override fun onLocalInvitationRefused(localInvitation: LocalInvitation?, response: String?) {}
        override fun onLocalInvitationCanceled(localInvitation: LocalInvitation?) {}
        override fun onLocalInvitationFailure(localInvitation: LocalInvitation?, errorCode: Int) {}
        override fun onRemoteInvitationReceived(remoteInvitation: RemoteInvitation?) {}
        override fun onRemoteInvitationAccepted(remoteInvitation: RemoteInvitation?) {}
        override fun onRemoteInvitationRefused(remoteInvitation: RemoteInvitation?) {}
        override fun onRemoteInvitationCanceled(remoteInvitation: RemoteInvitation?) {}
        override fun onRemoteInvitationFailure(remoteInvitation: RemoteInvitation?, errorCode: Int) {}
    }

    /**
     * A separate RTM client logged in under the member id as a string. It plays that member's
     * device, next to the app's own client.
     */
    private fun device(member: Int) = RtmClient.createInstance(app, "app", null).apply { login(null, member.toString(), null) }

    /**
     * Shown on the home screen's fragment manager. The helper waits until the dialog has a view,
     * so callers can find its start button at once.
     */
    private fun openMatch(home: IndexActivity) = SquareVoiceMatchDialogFragment.newInstance("tip", 0).also {
        it.show(home.supportFragmentManager, "match")
        waitFor("the match dialog") { it.view != null }
    }

    /**
     * Waits until the home screen has recorded a started activity, then takes it. It checks that
     * the activity is the calling screen and that the "channelname" extra holds the expected
     * channel.
     */
    private fun startedCall(home: IndexActivity, channel: String): Intent {
        waitFor("the calling screen") { shadowOf(home).peekNextStartedActivity() != null }
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(CallingActivity::class.java.name, intent.component!!.className)
        assertEquals(channel, intent.getStringExtra("channelname"))
        return intent
    }

    @Test
    fun aMatchedMemberAnswersTheIncomingCallAndCallsItsNextMatch() {
        // Both halves follow the same pattern. The member who starts matching second becomes the
        // calling party and calls the one already waiting.
        val server = TestServer.server
        val me = signInNewMember("Me")
        val ana = addMember("Ana")
        server.addSquareTopic("Travel", "Where next?")
        // Storage, microphone and camera are granted up front, so the match and call screens do
        // not stop on permission requests.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        // The controller is kept, so home can be paused while the calling screen runs and resumed
        // afterwards.
        val homeScreen = Robolectric.buildActivity(IndexActivity::class.java, Intent(app, IndexActivity::class.java)).setup()
        val home = homeScreen.get()
        val match = openMatch(home)

        // Me waits in the queue; Ana's start pairs them and makes Ana the calling party.
        match.requireView().findViewById<View>(R.id.start).performClick()
        // Me's own start must be on the server (status 0) before Ana starts, so that Me is the one
        // waiting.
        waitFor("the match to start") { server.squareMatch(me)["status"] == 0 }
        server.startSquareMatch(ana, 0)
        // Allows up to 8 seconds for the app to record the same mvUuid the server stored for Me's
        // match, which shows the app learned of the pairing.
        waitFor("the match", 8) { AppRtmCallManager.callInfoB.mvUuid == server.squareMatch(me)["mvUuid"] }
        // The call channel is read from Ana's match record. Both the invitation and the calling
        // screen must carry it.
        val channel = server.squareMatch(ana)["channelUuid"] as String

        // Ana's app calls Me; Me's app ends matching and shows the call.
        var accepted = false
        val anaDevice = device(ana)
        anaDevice.rtmCallManager.setEventListener(object : Calls() {
            override fun onLocalInvitationAccepted(localInvitation: LocalInvitation?, response: String?) { accepted = true }
        })
        // The invitation content is a JSON CallParamB with Ana's id and name, the channel and the
        // "callInviteMatch" type.
        val content = CallParamB(ana, "Ana", null, channel, null, "callInviteMatch", 1).toJson2()
        anaDevice.rtmCallManager.sendLocalInvitation(
            anaDevice.rtmCallManager.createLocalInvitation(me.toString()).apply { channelId = channel; this.content = content }, null)
        // Only dialogs that already have a view count, so a dialog still being created is ignored.
        val call = { home.supportFragmentManager.fragments.filterIsInstance<CallPhoneDialogFragment>().firstOrNull { it.view != null } }
        // Both conditions must hold: the incoming call is shown and the match dialog has been
        // closed.
        waitFor("the call dialog") { call() != null && match.view == null }
        assertEquals("Ana", call()!!.requireView().findViewById<TextView>(R.id.tv_name).text.toString())
        call()!!.requireView().findViewById<View>(R.id.txt_callnotice_accept).performClick()
        waitFor("Ana's call to be taken") { accepted }
        // The `also` runs between build and setup, so home is paused before the calling screen is
        // created, as when a new screen covers it.
        val calling = Robolectric.buildActivity(CallingActivity::class.java, startedCall(home, channel)).also { homeScreen.pause() }.setup()
        assertEquals("Ana", calling.get().findViewById<TextView>(R.id.tv_left_username).text.toString())
        // The topic shown on the call is the one added at the start of the test.
        assertEquals("Where next?", calling.get().findViewById<TextView>(R.id.txt_make_call_topic).text.toString())
        // The calling screen is torn down and home resumed, so the second match starts from the
        // home screen again.
        calling.pause().stop().destroy()
        homeScreen.resume()

        // Bo waits; Me's start makes Me the calling party, and Me's app calls Bo once Bo is online.
        val bo = addMember("Bo")
        var invitation: RemoteInvitation? = null
        val boDevice = device(bo)
        boDevice.rtmCallManager.setEventListener(object : Calls() {
            override fun onRemoteInvitationReceived(remoteInvitation: RemoteInvitation?) { invitation = remoteInvitation }
        })
        // Bo enters the queue before Me taps start, which makes Me the calling party this time.
        server.startSquareMatch(bo, 0)
        val next = openMatch(home)
        next.requireView().findViewById<View>(R.id.start).performClick()
        // Up to 10 seconds for Bo's device to receive Me's invitation and for the new match dialog
        // to close.
        waitFor("Me's call", 10) { invitation != null && next.view == null }
        val boChannel = server.squareMatch(me)["channelUuid"] as String
        assertEquals(me.toString(), invitation!!.callerId)
        // The invitation content is parsed back into a CallParamB. Its channel must be the one the
        // server stored for Me's new match.
        assertEquals(boChannel, invitation!!.content.parseJson(CallParamB::class.java)!!.channel)
        // Accepting on Bo's device makes Me's app open the calling screen as the caller, with call
        // type TYPE_CALL.
        boDevice.rtmCallManager.acceptRemoteInvitation(invitation, null)
        assertEquals(CallTypes.TYPE_CALL, startedCall(home, boChannel).getIntExtra("calltype", -1))
    }

    /**
     * Collects every TextView's text in the tree, including those in hidden views. The final check
     * only needs the string to exist somewhere in the window.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun squareChatScreenListsTheMembersFriends() {
        val server = TestServer.server
        val me = signInNewMember("Me")
        val bo = addMember("Bo")
        // Follows in both directions, so each member appears on the other's friends page.
        server.follow(me, bo)
        server.follow(bo, me)
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ChatActivity.start(home)
        // ChatActivity.start only records the start on the home shadow. The chat screen is then
        // built from that recorded intent.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitFor("the pages") { chat.supportFragmentManager.fragments.firstOrNull()?.view != null }
        val friends = chat.supportFragmentManager.fragments.first().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The cast to a ViewHolder adapter allows createViewHolder and bindViewHolder to be called
        // without knowing the adapter's own holder type.
        @Suppress("UNCHECKED_CAST") val adapter = friends.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        waitFor("the friends page") { adapter.itemCount > 0 }
        // Builds and binds a holder for position 0 straight from the adapter, so the row's name
        // can be read without relying on laid-out children.
        val row = adapter.createViewHolder(friends, adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) }
        assertEquals("Bo", row.itemView.findViewById<TextView>(R.id.nickname).text.toString())
        assertTrue(chat.getString(R.string.follows) in texts(chat.window.decorView))
    }

    /** The square page of a new member with a gender ([where] gives the device its location), once it shows the matches left. */
    private fun openSquare(where: () -> Unit): SquareFragment {
        // The signed-in member, plus a second member, Ana, on the server.
        signInNewMember("Me")
        addMember("Ana")
        // Updates the profile with the gender argument set, as the helper's description requires.
        apiService().updateMember(ApiParams.getInstance().updateProfile("Me", null, 1, null, null, null)).blockingFirst()
        where()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        AppRtmCallManager.callInfoB.mChannel = null // no call going on (another test's call may have left one)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val square = SquareFragment()
        // Added into the content container, so the fragment gets a view that its tests can read.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, square).commitNow()
        // The page counts as ready once the matches-left label reads "3". Both voice-match tests
        // rely on that count.
        waitFor("the square") { square.requireView().findViewById<TextView>(R.id.txt_square_voice_num).text.toString() == "3" }
        return square
    }

    /** A tap on the voice match opens its dialog. */
    private fun voiceMatch(square: SquareFragment): View {
        // The dialog is opened in the square fragment's child fragment manager, so the wait and
        // the lookup use that manager.
        square.requireView().findViewById<View>(R.id.imageView_square_voice_match).performClick()
        waitFor("the match dialog") { square.childFragmentManager.fragments.any { it is SquareVoiceMatchDialogFragment && it.view != null } }
        return square.childFragmentManager.fragments.first { it is SquareVoiceMatchDialogFragment }.requireView()
    }

    @Test
    fun squarePageOpensTheVoiceMatchWithTheMatchesLeft() {
        val square = openSquare {
            // Where the location helper keeps the last fix.
            savePreference("unico_square_position_lat", "30.5")
            savePreference("unico_square_position_lon", "114.3")
        }
        val match = voiceMatch(square)
        assertEquals(app.getString(R.string.txt_square_dialog_match_voice_tip), match.findViewById<TextView>(R.id.txt_square_voicematch_tip).text.toString())
        // The dialog repeats the same count of 3 that the square page showed.
        assertEquals("3", match.findViewById<TextView>(R.id.txt_dialog_voicematch_num).text.toString())
    }

    /**
     * The location label is filled by the PlaceGeocoder shadow, which the expected "Berlin" text
     * depends on.
     */
    @Test
    @Config(shadows = [MomentsTest.PlaceGeocoder::class])
    fun aFirstVisitsVoiceMatchOpensOnceTheDeviceHasAFix() {
        val square = openSquare {
            // Zeroed, so the page has no earlier fix and has to get one from the location service.
            AppRtmCallManager.callInfoB.apply { latitude = 0.0; longitude = 0.0 } // no earlier visit's fix
            // GPS is enabled with a last known location stamped with the current time, so the fix
            // does not look stale.
            shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply {
                setProviderEnabled(LocationManager.GPS_PROVIDER, true)
                setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = 52.5; longitude = 13.4; time = System.currentTimeMillis()
                })
            }
        }
        // Waits for both results of the fix: the geocoded place on the page and the latitude saved
        // in preferences.
        waitFor("the fix") {
            square.requireView().findViewById<TextView>(R.id.txt_square_my_location).text == "Berlin"
                && !getPreferenceString("unico_square_position_lat").isNullOrEmpty()
        }
        voiceMatch(square)
    }

    @Test
    fun startMatchingClickShowsTheMatchDialog() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The same builder supplies the listener's builder and its dialog. Clicking the plain view
        // must then show a MatchDialog.
        val builder = MatchDialog.Builder(activity)
        val button = View(activity).apply { setOnClickListener(StartMatchingClickListener(builder, builder.createWith())) }
        button.performClick()
        val shown = ShadowDialog.getLatestDialog()
        assertTrue(shown is MatchDialog && shown.isShowing)
    }
}
