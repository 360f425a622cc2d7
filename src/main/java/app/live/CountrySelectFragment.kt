/*
 * Shows a scrollable list of country codes with sticky group headers and a side index bar, and
 * records the row the user taps. initData loads the codes from AppConfig into `countries` and
 * hands them to the header decoration; onViewCreated then gives the same list to the adapter and
 * index bar, links the index bar to the list's layout manager, and attaches both decorations. A
 * tap stores the country in selectedCountry and asks the host activity to highlight its save
 * control.
 */
package app.live

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration

import com.velmenia.live.R
import com.velmenia.live.business.personal.UnicoProfileNotCompleteActivity
import com.velmenia.live.data.been.CountryCode

import kotlinx.android.synthetic.main.unico_profile_not_complete_country_layout.*

class CountrySelectFragment : BaseRxFragment(), ItemClickListener<CountryCode> {
    var countries = listOf<CountryCode>()
    private lateinit var adapter: CountryCodeAdapter
    private var layoutManager: LinearLayoutManager? = null
    // Stays null until a row is tapped, then holds the last country tapped.
    var selectedCountry: CountryCode? = null
    private lateinit var mDecoration: SuspensionDecoration

    override fun initData() {
        // The decoration is built with `countries` as it stands before loading, so setmDatas below
        // must point it at the loaded list; reassigning `countries` does not change what the
        // decoration already holds.
        mDecoration = SuspensionDecoration(activity, countries)
        mDecoration.setColorTitleBg(resources.getColor(R.color.white))
        countries =
            AppConfig.getInstance().countryCodes ?: emptyList()
        mDecoration.setmDatas(countries)
    }

    override fun initViews() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = CountryCodeAdapter(context, countries)
        adapter.setCountryCodes(countries)
        indexBar.setmSourceDatas(countries)//数据源
            .invalidate()
        // The parsed asset list goes only to AppConfig here; the adapter and index bar above keep
        // using `countries`.
        val list = AssetJsonParser.parseList("country_list.json", activity, CountryCode::class.java)
        AppConfig.getInstance().selectCountryCode(list)
        // The manager is also kept in the field so the index bar below can scroll the list through
        // it.
        rv.layoutManager = LinearLayoutManager(context).also { layoutManager = it }
        adapter.setOnItemClickListener(this)
        rv.adapter = adapter
        rv.addItemDecoration(mDecoration)
        // Orientation 1 is the vertical divider, matching the vertical LinearLayoutManager.
        rv.addItemDecoration(DividerItemDecoration(activity, 1))
        indexBar.setmPressedShowTextView(tvSideBarHint)
            .setNeedRealIndex(true)
            .setmLayoutManager(layoutManager)
    }

    override fun getLayoutId(): Int = R.layout.unico_profile_not_complete_country_layout

    override fun onItemClick(countryCode: CountryCode) {
        // Set before highlightSave() so the value is already in place when the user saves. The
        // cast throws if the host is any other activity.
        selectedCountry = countryCode
        (activity as UnicoProfileNotCompleteActivity).highlightSave()
    }

    companion object
}
