/*
 * Robolectric tests that drive the messaging screens against TestServer and check both what the
 * screens show and which requests reached the server. Each test creates members with member, which
 * also signs the new one in, so the member made last is the current one until signIn switches to
 * another. imSend sends a message over the IM client as the signed-in member, so the sender must
 * be signed in before imSend and the reader after it. Screens open through open, which records
 * every controller in opened so closeScreens can tear it down after the test. Assertions wait with
 * waitFor until a list count, a view state or a recorded request shows the expected result; views
 * are found by walking the tree with all.
 */
package com.velmenia.live

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.ChatBlockDialog
import app.live.PasswordEncoder
import app.live.SessionManager
import app.live.SharedPrefsUtil
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.letter.ConversationActivity
import com.velmenia.live.business.letter.MessageUsedOutDialog
import com.velmenia.live.business.letter.SubConversationFragment
import com.velmenia.live.business.letter.chat.ChatActivity
import com.velmenia.live.business.letter.custom.PrivateApplyMessage
import com.velmenia.live.business.letter.unicohelper.SystemMsgListActivity
import com.velmenia.live.business.message.IndexMessageFragment
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.ui.activity.VipActivity
import com.velmenia.live.ui.activity.WebJSActivity
import androidx.recyclerview.widget.RecyclerView
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIMessage
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import live.ApiParams
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** K1-K4: the conversation list, a private chat, a new chat from the friends and follows, the system messages. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * Checks read the last matching request, as in requests(...).last(), so earlier calls to the
     * same path do not decide the result.
     */
    private val server = TestServer.server
    /**
     * A getter, so each use asks Robolectric for the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller built by open is added here; aReopenedChatShowsItsEarlierMessages removes
     * the one it closes itself, so closeScreens does not destroy that screen a second time.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    companion object {
        // This is a companion field, so it keeps counting across the tests in one run and every
        // member gets a different phone: the first gets the prefix followed by 1001, the next
        // 1002.
        private var count = 0
    }

    @Before
    fun setUp() {
        // The application is handed to AppContextProvider before any screen or API call in the
        // test runs.
        AppContextProvider.init(app)
        // The default EventBus keeps sticky events between tests, so they are dropped before a
        // screen subscribes and is handed one from an earlier test.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * Pause, stop and destroy follow the order Android uses for a finishing activity, one
     * controller at a time in the order they were opened.
     */
    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    /** A new member, signed in on this device. */
    private fun member(name: String): Int {
        // ++count runs before the suffix is built, so the first suffix is 1001. The server is
        // given the PasswordEncoder form of pw1234, while signIn passes the plain pw1234 to the
        // login request.
        val phone = "1372220" + (1000 + ++count)
        // also returns the new id after signIn has run, so the member just made is the signed-in
        // one when member returns.
        return server.addUser(phone, "86", PasswordEncoder.encode("pw1234"), name).also { signIn(it) }
    }

    /** Signs the member in and connects it to the IM, as the home screen does. */
    private fun signIn(id: Int) {
        // Clearing the cached SharedPrefsUtil and installing a new AppConfig before the login
        // means the session that follows is saved for this member only.
        SharedPrefsUtil.instance = null
        AppConfig.InstanceHolder.setInstance(AppConfig())
        // The login goes through the app's own API service, and blockingFirst waits for the
        // LoginBean, so the session is saved before signIn returns.
        val bean = apiService().login(ApiParams.getInstance().requestLogin(server.user(id).phone, "pw1234"))
            .map(ApiResultDataMapper<LoginBean>()).blockingFirst()
        SessionManager.saveLogin(bean)
        // The IM connects with the token from this login, with no callback, so a later sign-in as
        // another member connects that member instead.
        RongIM.connect(bean.rongCloudToken, null)
    }

    /** The signed-in member sends a text to another over the IM. */
    private fun imSend(to: Int, text: String) = RongIMClient.getInstance().sendMessage(
        Message.obtain(to.toString(), Conversation.ConversationType.PRIVATE, TextMessage.obtain(text)), null, null, null)

    /**
     * setup takes the activity through create, start, resume and visible. The default intent names
     * cls only; callers pass a captured started intent when the screen needs extras that another
     * screen put in it.
     */
    private fun <T : android.app.Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /**
     * Pulls Robolectric's started intents one by one until one names cls. Skipped intents are
     * consumed, and the result is null once the queue runs out.
     */
    private fun startedOf(cls: Class<*>): Intent? =
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }

    /**
     * Depth-first walk: a view of the wanted class is returned on its own and its children are not
     * searched, while a group returns its children's matches in child order.
     */
    private fun <T : View> View.all(cls: Class<T>): List<T> = when {
        cls.isInstance(this) -> listOf(cls.cast(this))
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).all(cls) }
        else -> emptyList()
    }

    /**
     * Lets callers write all<EditText>() in place of passing the class.
     */
    private inline fun <reified T : View> View.all(): List<T> = all(T::class.java)

    /** The home screen's Messages tab, once the conversation list shows [rows] rows below its header. */
    private fun messagesTab(rows: Int): Pair<IndexActivity, ListView> {
        // Each call opens a new home screen, which is also recorded in opened.
        val home = open(IndexActivity::class.java)
        home.findViewById<View>(R.id.tabHomeMessage).performClick()
        val list = home.findViewById<ListView>(R.id.rc_list)
        // The adapter counts one extra row at position 0, the system row, above the conversations,
        // so rows = 1 waits for a count of 2.
        waitFor("the conversations") { list.adapter != null && list.adapter.count == rows + 1 }
        return home to list
    }

    /**
     * The row view is cast to TextView. In the tests' checks its text holds the name, the last
     * message and, while unread, the count, one per line.
     */
    private fun ListView.rowText(position: Int) = (adapter.getView(position, null, this) as TextView).text.toString()

    /** A taps B's conversation: the VIEW intent it sends resolves to the chat screen, which opens. */
    private fun chatWith(b: Int, list: ListView = messagesTab(1).second): ConversationActivity {
        // Position 1 is the first conversation below the system row; by default the list is a new
        // Messages tab expected to hold one conversation.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        // The chat screen is reached by a VIEW intent, so the first one started is taken and
        // resolved through the package manager rather than opened by class.
        val view = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals(ConversationActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
        // The resolved intent must carry B's id in the memberId extra.
        assertEquals(b.toString(), view.getStringExtra("memberId"))
        // The captured intent itself opens the screen, so its extras reach ConversationActivity.
        return open(ConversationActivity::class.java, view)
    }

    /** The chat screen has asked for the member's free messages and had the answer. */
    private fun awaitFreeCount(member: Int) {
        // Waits for a free-count request whose id header is this member, sleeps 300 ms to let the
        // answer arrive, and then idles the main looper so callbacks posted with it run before the
        // next step.
        waitFor("free count") { server.requests("member/queryPrivateMessageFreeCountByUserId").any { it.headers["id"] == member.toString() } }
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun send(chat: ConversationActivity, text: String) {
        // single fails the test unless exactly one RongExtension and exactly one EditText inside
        // it are found.
        chat.window.decorView.all<io.rong.imkit.RongExtension>().single().all<EditText>().single().setText(text)
        // Send is found by its shown text, and the first such button is clicked.
        chat.window.decorView.all<Button>().first { it.text == "Send" }.performClick()
    }

    @Test
    fun chatSendsTheTextToBFollowsAndBlocks() {
        val a = member("Al")
        val b = member("Bea")
        // B sends first so that A's list has a conversation with B; signIn(a) then makes A the
        // current member.
        imSend(a, "hi Al")
        signIn(a)
        val chat = chatWith(b)
        assertEquals(b.toString(), chat.targetId)
        val follow = chat.findViewById<View>(R.id.tv_letter_follow)
        // The follow button only becomes visible once the chat status has loaded.
        waitFor("chat status") { follow.visibility == View.VISIBLE }
        awaitFreeCount(a)

        send(chat, "hello") // below B's "hi Al"
        // Two rows: B's hi Al and A's hello.
        waitFor("the message checked and sent") { chat.window.decorView.all<ListView>().first().adapter.count == 2 }
        // The text went out through the check-and-purchase request, whose content parameter is the
        // sent text.
        assertEquals("hello", server.requests("member/checkAndPurchasePrivateMessage").last().param("content"))

        follow.performClick()
        // After the follow, the button is hidden.
        waitFor("follow hidden") { follow.visibility == View.GONE }
        // The toolbar action opens the ChatBlockDialog, and its Block entry is matched by the
        // block string resource.
        chat.findViewById<View>(R.id.iv_right).performClick()
        (ShadowDialog.getLatestDialog() as ChatBlockDialog).window!!.decorView.all<TextView>()
            .first { it.text == app.getString(R.string.block) }.performClick()
        waitFor("blocked") { chat.blackFlag }
        // The block request names B as memberId.
        assertEquals(b.toString(), server.requests("room/blackUser").last().param("memberId"))

        // A text to a blocked member offers the unblock; confirmed, the next text goes through without it.
        send(chat, "still there?")
        // The prompt counts as shown once its fragment, found by the UnblockDialog tag, has a
        // view.
        waitFor("the unblock prompt") { chat.supportFragmentManager.findFragmentByTag("UnblockDialog")?.view != null }
        chat.supportFragmentManager.findFragmentByTag("UnblockDialog")!!.requireView().findViewById<View>(R.id.tvPositive).performClick()
        waitFor("unblocked") { !chat.blackFlag }
        // Confirming sends the cancel-black request for B.
        assertEquals(b.toString(), server.requests("room/cancelBlack").last().param("memberId"))
        send(chat, "bye")
        // Four rows: hi Al, hello, still there? and bye.
        waitFor("the text sent") { chat.window.decorView.all<ListView>().first().adapter.count == 4 }
        // By the time bye is sent the prompt's fragment is gone, so sending after the unblock
        // showed no prompt again.
        assertTrue(chat.supportFragmentManager.findFragmentByTag("UnblockDialog") == null)

        signIn(b) // B's list has A's texts, unread
        val (_, list) = messagesTab(1)
        // Three unread in B's row, one for each of A's texts: hello, still there? and bye.
        assertEquals("Al\nbye\n3", list.rowText(1))
    }

    @Test
    fun theBlockActionIsShownInTheToolbarAndOpensTheBlockDialog() {
        val a = member("Al")
        val b = member("Bea")
        imSend(a, "hi Al")
        signIn(a)
        val action = chatWith(b).findViewById<View>(R.id.iv_right)
        // The action must be laid out with a size, not only present in the view tree.
        assertTrue(action.isShown && action.width > 0 && action.height > 0)
        action.performClick()
        // Exactly one shown ChatBlockDialog may still be showing.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<ChatBlockDialog>().single { it.isShowing }
        assertTrue(dialog.window!!.decorView.all<TextView>().any { it.text == app.getString(R.string.block) })
    }

    @Test
    fun usedUpFreeMessagesArePaidWithDiamondsAndWithoutThemOfferQuickPayment() {
        val a = member("Al")
        val b = member("Bea")
        imSend(a, "hi Al")
        signIn(a)
        // With no free messages and 10 diamonds, the first text has to be paid for.
        server.setFreeMessages(a, 0)
        server.setDiamonds(a, 10)
        val chat = chatWith(b)
        awaitFreeCount(a)

        send(chat, "hi")
        // The used-up dialog is the latest dialog as soon as send returns, with no wait.
        val dialog = ShadowDialog.getLatestDialog() as MessageUsedOutDialog
        dialog.findViewById<View>(R.id.tv_item_2).performClick() // pay with diamonds
        waitFor("the paid message sent") { chat.window.decorView.all<ListView>().first().adapter.count == 2 }
        // The paid text took all 10 diamonds, so the next send has none to pay with.
        assertEquals(0L, server.diamonds(a))

        send(chat, "again") // no diamonds left (the dialog shows once a day)
        // Quick payment is a child fragment of the conversation fragment, not of the activity, so
        // it is looked for there.
        val fragment = chat.supportFragmentManager.findFragmentById(R.id.conversation) as SubConversationFragment
        waitFor("quick payment") { fragment.childFragmentManager.fragments.any { it is QuickPaymentDialogFragment } }
    }

    @Test
    fun aReopenedChatShowsItsEarlierMessages() {
        val a = member("Al")
        val b = member("Bea")
        imSend(a, "hi Al")
        signIn(a)
        val chat = chatWith(b)
        awaitFreeCount(a)
        send(chat, "hello")
        waitFor("the message sent") { chat.window.decorView.all<ListView>().first().adapter.count == 2 }
        // The chat is closed by hand and its controller dropped from opened; the next chatWith
        // builds a new ConversationActivity that has to load the history itself.
        opened.removeAt(opened.size - 1).pause().stop().destroy()

        val messages = chatWith(b).window.decorView.all<ListView>().first().adapter
        // Both messages come back in the order they were sent, read from the UIMessage items of
        // the new screen's list.
        assertEquals(listOf("hi Al", "hello"), (0 until messages.count).map { ((messages.getItem(it) as UIMessage).content as TextMessage).content })
    }

    @Test
    fun aMessageArrivingOnTheOpenMessagesTabShowsAndReadingTheChatClearsItsCount() {
        val a = member("Al")
        val b = member("Bea")
        // messagesTab(0) waits for only the system row, so the list is open before anything
        // arrives.
        val (home, list) = messagesTab(0)
        // An incoming text from A to B, delivered to the client B is signed in on.
        RongIMClient.getInstance().deliverFromServer("$a", "$b", TextMessage.obtain("hi Bea"))
        waitFor("the new conversation") { list.adapter.count == 2 }
        // The new row counts 1 unread.
        assertEquals("Al\nhi Bea\n1", list.rowText(1))
        val badge = home.findViewById<TextView>(R.id.tv_tab_msg_count)
        waitFor("unread badge") { badge.visibility == View.VISIBLE }

        // Read: the row and badge clear; an apply message arriving in the open chat shows its summary, read; so does a sent text.
        val chat = chatWith(a, list)
        // Opening the chat reads it: the count leaves the row and the tab badge hides.
        waitFor("read") { list.rowText(1) == "Al\nhi Bea" && badge.visibility == View.GONE }
        RongIMClient.getInstance().deliverFromServer("$a", "$b", PrivateApplyMessage(1, 1, null))
        // The row's last line becomes the summary string for the apply message, with no unread
        // count.
        waitFor("the apply message's summary") { list.rowText(1) == "Al\n" + app.getString(R.string.summary_enter_request) }
        // B is the signed-in member here, so the free-count request to wait for is B's.
        awaitFreeCount(b)
        send(chat, "hello")
        // A text sent from the open chat replaces the summary in the row.
        waitFor("the sent text") { list.rowText(1) == "Al\nhello" }
    }

    @Test
    fun messagesTabListsConversationsWithUnreadAndIgnoresAll() {
        // B is made before A, so A is signed in when imSend runs; signIn(b) then switches to the
        // reader.
        val b = member("Bea")
        val a = member("Al")
        imSend(b, "hello")
        signIn(b)

        val (home, list) = messagesTab(1)
        val badge = home.findViewById<TextView>(R.id.tv_tab_msg_count)
        // The badge shows the single unread text.
        waitFor("unread badge") { badge.visibility == View.VISIBLE && badge.text == "1" }
        assertEquals("Al\nhello\n1", list.rowText(1))
        // The list request sends the conversation partners' ids as a JSON array in phones.
        assertEquals("[\"$a\"]", server.requests("member/privateLetterList").last().param("phones"))

        // The count of list requests is taken first, so a later one can only come from the pull to
        // refresh.
        val listed = server.requests("member/privateLetterList").size
        home.supportFragmentManager.fragments.first { it is IndexMessageFragment }.requireView()
            .findViewById<com.velmenia.live.widgets.RefreshLayout>(R.id.refreshLayout).autoRefresh(true)
        waitFor("pull to refresh") { server.requests("member/privateLetterList").size > listed }

        // The ignore-all button opens a dialog found by the IgnoreDialog tag; its positive button
        // clears the unread state.
        home.findViewById<View>(R.id.ivRead).performClick()
        waitFor("ignore-all dialog") { home.supportFragmentManager.findFragmentByTag("IgnoreDialog")?.view != null }
        home.supportFragmentManager.findFragmentByTag("IgnoreDialog")!!.requireView().findViewById<View>(R.id.tvPositive).performClick()
        waitFor("badge cleared") { badge.visibility == View.GONE }

        list.adapter.getView(0, null, list).performClick() // the system conversation, above the list
        // The system row opens SystemMsgListActivity.
        assertTrue(startedOf(SystemMsgListActivity::class.java) != null)
    }

    @Test
    fun newChatListsTheFollowedMemberAndItsRowOpensTheChat() {
        val b = member("Bea")
        val cy = member("Cy")
        val al = member("Al")
        // Al, signed in last, follows B through the app's API. Al and Cy follow each other on the
        // server, which makes Cy a friend, while B is only followed.
        apiService().follow(ApiParams.getInstance().requestOwnerRoom(b.toString(), -1, "")).blockingFirst()
        server.follow(al, cy)
        server.follow(cy, al)
        val (home, _) = messagesTab(0)
        home.findViewById<View>(R.id.ivChat).performClick()
        // The started intent opens the contacts screen, so its extras reach ChatActivity.
        val contacts = open(ChatActivity::class.java, startedOf(ChatActivity::class.java)!!)

        // Cy is a friend, B only followed: the Friends tab lists Cy, the Follows tab both
        val pager = contacts.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager).adapter as androidx.fragment.app.FragmentPagerAdapter
        assertEquals(app.getString(R.string.friends), pager.getPageTitle(0))
        // Each RecyclerView is measured and laid out by hand so it creates row views; only views
        // with a name field count as rows.
        val rows = { tab: Int ->
            pager.getItem(tab).requireView().all<RecyclerView>().onEach { it.measure(0, 0); it.layout(0, 0, 1000, 3000) }
                .flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }
                .filter { it.findViewById<TextView>(R.id.tvName) != null }
        }
        val names = { tab: Int -> rows(tab).map { it.findViewById<TextView>(R.id.tvName).text.toString() }.sorted() }
        // Names are sorted before comparing, so the order of the rows does not matter.
        waitFor("the two tabs") { names(0) == listOf("Cy") && names(1) == listOf("Bea", "Cy") }
        val row = rows(1).single { it.findViewById<TextView>(R.id.tvName).text == "Bea" }
        // The chat button sends a VIEW intent that carries B in the targetId query parameter of
        // its data, not in an extra.
        row.findViewById<View>(R.id.btnChat).performClick()
        val view = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals(ConversationActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
        assertEquals(b.toString(), view.data!!.getQueryParameter("targetId"))
    }

    @Test
    fun systemMessagesOpenTheirLinks() {
        // A signed-in member is needed for the lists below; its id is not used.
        member("Sys")
        server.addSystemMessage("Home", "Back home", 2, "HOME")
        server.addSystemMessage("Vip", "Join VIP", 2, "VIP")
        // Three system messages, the last one added with an image; the list shows them newest
        // first.
        server.addSystemImageMessage("Page", "A page", 1, "https://example.org/news", "http://pics.local.example/news.jpg")
        // The Messages tab's system row shows the newest one, with a red dot until the list is read.
        val systemRow = { list: ListView ->
            waitFor("the newest system message") { list.adapter.getView(0, null, list).findViewById<TextView>(R.id.unico_summary).text == "A page" }
            list.adapter.getView(0, null, list).findViewById<View>(R.id.red_point_helper).visibility
        }
        // On the first start the system row shows the red dot.
        assertEquals(View.VISIBLE, systemRow(messagesTab(0).second))
        val screen = open(SystemMsgListActivity::class.java)
        val list = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        // Layout runs inside the wait so rows bound after the data arrives are counted.
        waitFor("three messages") {
            list.measure(0, 0); list.layout(0, 0, 1000, 3000)
            list.all<TextView>().count { it.id == R.id.tv_msg_title } == 3
        }
        val titles = list.all<TextView>().filter { it.id == R.id.tv_msg_title }
        // Newest first: the image message, then VIP, then Home.
        assertEquals(listOf("Page", "Vip", "Home"), titles.map { it.text.toString() })
        // Only the image message has an image view.
        assertEquals(1, list.all<android.widget.ImageView>().count { it.id == R.id.tv_msg_img }) // the image message

        // Each tap first waits 600 ms and then clicks the title's parent, which is the row.
        fun tap(i: Int) { Thread.sleep(600); (titles[i].parent as View).performClick() }
        tap(0)
        // The link opens WebJSActivity with the address in its url extra.
        assertEquals("https://example.org/news", startedOf(WebJSActivity::class.java)?.getStringExtra("url"))
        tap(1)
        assertTrue(startedOf(VipActivity::class.java) != null)
        tap(2)
        assertTrue(startedOf(IndexActivity::class.java) != null)
        assertEquals(View.GONE, systemRow(messagesTab(0).second)) // the next start
    }
}
