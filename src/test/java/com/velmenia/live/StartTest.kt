/*
 * Starts LauncherActivity with Robolectric, then builds whichever activity the launcher started,
 * using the recorded intent. It lays out that screen's window and prints the test server address,
 * the application class, the started screen and the visible texts it shows. Finally it checks that
 * the launcher went to LoginStyleActivity.
 */
package com.velmenia.live

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velmenia.live.business.login.LoginStyleActivity
import com.velmenia.live.ui.activity.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): Robolectric boots App and LauncherActivity against the stand-in server,
 * follows the launcher to the screen it opens and prints where the app went and what it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun start() {
        println("stand-in server: ${TestServer.server.baseUrl()}")
        println("application: ${RuntimeEnvironment.getApplication().javaClass.name}")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Takes the start the launcher recorded during setup. The intent is reused to build that
        // screen, so it receives the same extras.
        val next = shadowOf(launcher).nextStartedActivity
        println("LauncherActivity -> ${next.component?.className}")
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(next.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(screenClass, next).setup().get()
        val root = screen.window.decorView
        // Measured and laid out at 1080 by 1920 pixels before the texts are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        println("${screenClass.simpleName} shows: ${texts(root)}")
        // Asserted after printing, so the output appears even when the launcher went somewhere
        // else.
        assertEquals(LoginStyleActivity::class.java.name, next.component?.className)
    }

    private fun texts(view: View): List<String> = when {
        // A view that is not VISIBLE drops its whole subtree. A hidden group contributes none of
        // its children's texts.
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are filtered out. A TextView with an empty label adds nothing to the printed
        // list.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
