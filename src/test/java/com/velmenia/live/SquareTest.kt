package com.velmenia.live

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.live.AppContextProvider
import com.velmenia.live.business.live.video.pk.LivePKInviteViewModel
import com.velmenia.live.business.live.video.pk.LivePkInviteDialogFragment
import com.velmenia.live.ui.fragment.ChooseImgFragment
import common.ValueCallback2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The PK invite, picture choice and square screens that came from src/pending. */
@RunWith(RobolectricTestRunner::class)
class SquareTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextProvider.init(app)
    }

    @Test
    fun pkInviteDialogListsTheHostsInvites() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = LivePkInviteDialogFragment().apply { arguments = bundleOf("extra_room_no" to 7) }
        dialog.show(activity.supportFragmentManager, "pk")
        val list = { dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!! }
        waitFor("the invite list") { dialog.view != null && list().itemCount == 3 }
        val state = ViewModelProviders.of(activity).get(LivePKInviteViewModel::class.java).state
        assertEquals(listOf("1", "2", "3"), state.pkInviteList[7])
    }

    @Test
    fun chosenPictureIsCroppedAndHandedBack() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val chooser = ChooseImgFragment()
        var chosen: File? = null
        chooser.setOnCompletedListener(object : ValueCallback2<File> {
            override fun onResult(value: File?) { chosen = value }
        })
        activity.supportFragmentManager.beginTransaction().add(chooser, "choose").commitNow()

        chooser.requestStoragePermissionAndPick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        val picked = Uri.parse("content://media/external/images/media/9")
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))

        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        assertEquals(picked, crop.intent.data)
        val output = crop.intent.getParcelableExtra<Uri>("output")!!
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent())
        assertEquals(output.path, chosen!!.path)
        assertTrue(chosen!!.name.endsWith(".png"))
    }
}
