/*
 * Robolectric tests of the country picker, which is opened by explicit intent and then measured
 * and laid out so its rows bind and can be clicked by adapter position. A normal pick saves the
 * country into AppConfig and finishes the screen; with the home_town extra the pick is returned as
 * an activity result and nothing is saved. The last test saves a country first and checks that the
 * phone login screen opens the picker marked on it. AppConfig holds the saved country across
 * tests, so the tests that change it set it back to null.
 */
package com.velmenia.live

import android.content.Intent
import android.view.View
import app.live.AppConfig
import app.live.AppContextProvider
import com.velmenia.live.ui.activity.ChooseCountryActivity
import com.velmenia.live.ui.activity.PhoneLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** B9: the country picker lists the asset's countries and hands the picked one on. */
@RunWith(RobolectricTestRunner::class)
class ChooseCountryActivityTest {

    @Before
    fun setUp() {
        // Runs before each test so AppConfig and the screens have this test's application.
        AppContextProvider.init(RuntimeEnvironment.getApplication())
    }

    private fun open(intent: Intent): ChooseCountryActivity {
        val activity = Robolectric.buildActivity(ChooseCountryActivity::class.java, intent).setup().get()
        // Exact 1080 x 1920 measure and layout make the RecyclerView bind its first rows; without
        // this no view holders exist to click.
        activity.recyclerView.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        activity.recyclerView.layout(0, 0, 1080, 1920)
        return activity
    }

    /**
     * !! fails the test if the row at that position was not laid out.
     */
    private fun clickRow(activity: ChooseCountryActivity, position: Int) =
        activity.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun pickingACountrySavesItAsTheAppsCountryAndCloses() {
        val activity = open(Intent(RuntimeEnvironment.getApplication(), ChooseCountryActivity::class.java))
        // At least two countries are needed, since the second one is picked.
        assertTrue(activity.countries.size > 1)
        val picked = activity.countries[1]

        clickRow(activity, 1)

        // A normal pick saves both the area code and the country name as the app's country.
        assertEquals(picked.areaCode, AppConfig.getInstance().countryCode.areaCode)
        assertEquals(picked.countryName, AppConfig.getInstance().countryCode.countryName)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun homeTownModeReturnsTheLanguageInsteadOfSaving() {
        // With the saved country cleared first, the null area code at the end shows the pick saved
        // nothing.
        AppConfig.getInstance().saveCountryCode(null)
        val intent = Intent(RuntimeEnvironment.getApplication(), ChooseCountryActivity::class.java)
            .putExtra("home_town", 1)
        val activity = open(intent)
        val picked = activity.countries[0]

        clickRow(activity, 0)

        // Home town mode ends with result code 999 and the picked country's language under the
        // home_town extra.
        assertEquals(999, shadowOf(activity).resultCode)
        assertEquals(picked.language, shadowOf(activity).resultIntent.getStringExtra("home_town"))
        assertEquals(null, AppConfig.getInstance().countryCode.areaCode)
    }

    @Test
    fun thePasswordScreenOpensThePickerOnItsCurrentCountry() {
        val app = RuntimeEnvironment.getApplication()
        val all = open(Intent(app, ChooseCountryActivity::class.java)).countries
        // Saves the third country, so the picker should open with position 2 marked.
        AppConfig.getInstance().saveCountryCode(all[2])
        val login = Robolectric.buildActivity(PhoneLoginActivity::class.java, Intent(app, PhoneLoginActivity::class.java)).setup().get()

        login.findViewById<View>(R.id.tv_country_code).performClick()

        // The intent the login screen started opens the picker, so whatever it carries reaches the
        // picker.
        val picker = open(shadowOf(app).nextStartedActivity)
        assertEquals(2, picker.lastSelectedPosition)
        assertTrue(picker.countries[2].lastSelected)
        // Clears the saved country so later tests start without one.
        AppConfig.getInstance().saveCountryCode(null)
    }
}
