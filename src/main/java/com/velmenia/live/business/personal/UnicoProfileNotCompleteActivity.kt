/*
 * Walks the user through a series of missing profile fields, one screen per field, and saves each
 * field as soon as its step is confirmed. Launcher.start passes an ordered list of step codes (0
 * name, 1 gender, 2 birthday, 3 country, 4 bio) and a default name. initView collects one fragment
 * per code in that order and attaches the first one. Each tap on tv_save runs validateCurrent and
 * then submitProfile. A successful response advances stepIndex, and showStep swaps in the next
 * fragment, or the activity finishes after the last step.
 */
package com.velmenia.live.business.personal

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.velmenia.live.R
import com.velmenia.live.business.personal.fragment.UnicoProfileNotCompleteBioFragment
import app.live.ApiManager
import com.velmenia.live.data.been.ApiResult
import dotc.common.BaseActivity2
import kotlinx.android.synthetic.main.activity_unico_profile_not_complete.*
import app.live.ApiObserver
import live.ApiParams
import app.live.BaseRxFragment
import app.live.BirthdayPickerFragment
import app.live.CountrySelectFragment
import app.live.NameInputFragment
import app.live.RxTransformers
import app.live.UnicoProfileGenderFragment

class UnicoProfileNotCompleteActivity : BaseActivity2() {

    /**
     * Step codes in display order. stepIndex indexes both this list and fragments, and fragments
     * gains one entry for each code from 0 to 4.
     */
    private var tabs: List<Int> = ArrayList()
    private lateinit var fragmentTransaction: FragmentTransaction
    private lateinit var fragmentManager: FragmentManager
    private lateinit var nameFragment: NameInputFragment
    /**
     * These fragments are built eagerly. nameFragment is lateinit because it needs defaultName
     * from the intent first.
     */
    private var genderFragment: UnicoProfileGenderFragment = UnicoProfileGenderFragment()
    private var birthdayFragment: BirthdayPickerFragment = BirthdayPickerFragment()
    private var countryFragment: CountrySelectFragment = CountrySelectFragment()
    private var bioFragment: UnicoProfileNotCompleteBioFragment = UnicoProfileNotCompleteBioFragment()
    /**
     * Zero-based position of the step on screen. Only a successful submitProfile response changes
     * it.
     */
    private var stepIndex: Int = 0
    private val fragments: ArrayList<BaseRxFragment> = arrayListOf()

    private var name: String = ""
    /**
     * Gender value for the request. Every non-gender step sets it to -1.
     */
    private var selectedValue: Int = 0
    private var birthday: String = ""
    private var countryCode: String = ""
    private var bio: String = ""
    private var defaultName: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_unico_profile_not_complete
    }

    override fun initView() {
        // Filled from the "un_comp_tab" extra written by Launcher.start.
        tabs = intent.getIntegerArrayListExtra("un_comp_tab")
        defaultName = intent.getStringExtra("default_name") ?: ""
        nameFragment = NameInputFragment.newInstance(defaultName)
        fragmentManager = supportFragmentManager
        // One transaction is shared by the whole loop. Only the entry at i == 0 adds a fragment
        // and commits, so only the first step is attached here; later steps are attached by
        // showStep.
        fragmentTransaction = fragmentManager.beginTransaction()
        for (i in tabs.indices) {
            when (tabs[i]) {
                0 -> {
                    fragments.add(nameFragment)
                    if (i == 0) {
                        fragmentTransaction.add(R.id.profile_not_complete_fm, nameFragment, "name_tag")
                        fragmentTransaction.commit()
                        // Title is the step's label plus a counter, e.g. "(1/3)" when tabs has
                        // three entries and stepIndex is 0.
                        profile_not_complete.setTitle(resources.getString(R.string.name) + "(" + (stepIndex + 1) + "/" + tabs.size + ")")
                    }
                }
                1 -> {
                    fragments.add(genderFragment)
                    if (i == 0) {
                        fragmentTransaction.add(R.id.profile_not_complete_fm, genderFragment, "gender_tag")
                        fragmentTransaction.commit()
                        profile_not_complete.setTitle(resources.getString(R.string.gender) + "(" + (stepIndex + 1) + "/" + tabs.size + ")")
                    }
                }
                2 -> {
                    fragments.add(birthdayFragment)
                    if (i == 0) {
                        fragmentTransaction.add(R.id.profile_not_complete_fm, birthdayFragment, "birth_tag")
                        fragmentTransaction.commit()
                        profile_not_complete.setTitle(resources.getString(R.string.birthday) + "(" + (stepIndex + 1) + "/" + tabs.size + ")")
                    }
                }
                3 -> {
                    fragments.add(countryFragment)
                    if (i == 0) {
                        fragmentTransaction.add(R.id.profile_not_complete_fm, countryFragment, "country_tag")
                        fragmentTransaction.commit()
                        profile_not_complete.setTitle(resources.getString(R.string.hometown) + "(" + (stepIndex + 1) + "/" + tabs.size + ")")
                    }
                }
                4 -> {
                    fragments.add(bioFragment)
                    if (i == 0) {
                        fragmentTransaction.add(R.id.profile_not_complete_fm, bioFragment, "bio_tag")
                        fragmentTransaction.commit()
                        profile_not_complete.setTitle(resources.getString(R.string.bio) + "(" + (stepIndex + 1) + "/" + tabs.size + ")")
                        tv_save.setText(resources.getString(R.string.save))
                    }
                }
            }
        }
        // A single-step list shows the save label at once. Longer lists show the next label until
        // submitProfile reaches the last step.
        if (tabs.size == 1) {
            tv_save.setText(resources.getString(R.string.save))
        } else {
            tv_save.setText(resources.getString(R.string.profile_next))
        }
        tv_save.setOnClickListener {
            // Any exception from validation or from building the request is printed instead of
            // propagating out of the click handler.
            try {
                onSaveClick()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Validates the current step, submits it and moves on to the next one.
    fun onSaveClick() {
        // stepIndex is advanced by submitProfile's result callback once the step has been saved.
        if (validateCurrent()) {
            submitProfile()
        }
    }

    override fun loadData() {
    }

    /**
     * Returns false when the current fragment gives back null, which leaves the step unsent. On
     * success it stores only the current step's value, trimmed of characters at or below a space,
     * and blanks the other fields to "" or -1. Each request therefore carries a single field. An
     * unknown code returns true and leaves the fields untouched.
     */
    fun validateCurrent(): Boolean {
        return when (tabs[stepIndex]) {
            0 -> {
                name = nameFragment.currentText?.trim { it <= ' ' }?.toString() ?: return false
                selectedValue = -1
                birthday = ""
                countryCode = ""
                bio = ""
                true
            }
            1 -> {
                selectedValue = genderFragment.gender
                name = ""
                birthday = ""
                countryCode = ""
                bio = ""
                true
            }
            2 -> {
                birthday = birthdayFragment.birthday?.trim { it <= ' ' }?.toString() ?: return false
                name = ""
                selectedValue = -1
                countryCode = ""
                bio = ""
                true
            }
            3 -> {
                // The country step sends the selected country's language property as the country
                // code.
                countryCode = countryFragment.selectedCountry?.language ?: return false
                name = ""
                selectedValue = -1
                birthday = ""
                bio = ""
                true
            }
            4 -> {
                bio = bioFragment.getCurrentBio()?.trim { it <= ' ' }?.toString() ?: return false
                name = ""
                selectedValue = -1
                birthday = ""
                countryCode = ""
                true
            }
            else -> true
        }
    }

    fun submitProfile() {
        // The second updateProfile argument is always null here. If errcode is non-zero, nothing
        // changes and stepIndex stays put, so the same step can be submitted again.
        ApiManager.getInstance().apiService.updateMember(ApiParams.getInstance().updateProfile(name, null, selectedValue, bio, birthday, countryCode)).compose(RxTransformers.bindToLifecycle(this)).subscribe(object : ApiObserver<ApiResult<*>>(this) {
            override fun onSuccess(apiResult: ApiResult<*>) {
                if (apiResult.errcode == 0) {
                    stepIndex++
                    if (stepIndex == tabs.size || tabs.size == 1) {
                        finish()
                    } else {
                        showStep()
                        // With three tabs, moving to stepIndex 2, the last step, switches the
                        // button to the save label.
                        if (stepIndex >= tabs.size - 1) {
                            tv_save.setText(resources.getString(R.string.save))
                        }
                    }
                }
            }
        })
    }

    /**
     * Needs stepIndex of at least 1, because it reads fragments[stepIndex - 1]. The previous
     * fragment is hidden rather than removed, so it stays in the fragment manager. The new one is
     * added without a tag.
     */
    fun showStep() {
        try {
            val transaction = fragmentManager.beginTransaction()
            transaction.hide(fragments[stepIndex - 1])
            transaction.add(R.id.profile_not_complete_fm, fragments[stepIndex])
            transaction.commit()
            // Code 0 has no branch here, so its title is only set by initView.
            when (tabs[stepIndex]) {
                1 -> profile_not_complete.setTitle(resources.getString(R.string.gender) + "(" + (stepIndex + 1) + "/" + tabs.size + ")")
                2 -> profile_not_complete.setTitle(resources.getString(R.string.birthday) + "(" + (stepIndex + 1) + "/" + tabs.size + ")")
                3 -> profile_not_complete.setTitle(resources.getString(R.string.hometown) + "(" + (stepIndex + 1) + "/" + tabs.size + ")")
                4 -> profile_not_complete.setTitle(resources.getString(R.string.bio) + "(" + (stepIndex + 1) + "/" + tabs.size + ")")
            }
            // Each new step starts with the button in its normal color.
            resetSaveColor()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches the save button to the highlight color. resetSaveColor below restores the normal
     * color.
     */
    fun highlightSave() {
        tv_save.setTextColor(resources.getColor(R.color.text_FF9E00))
    }

    fun resetSaveColor() {
        tv_save.setTextColor(resources.getColor(R.color.text_44333333))
    }

    companion object Launcher {
        /**
         * The order of mIdes sets the order of the steps. defaultText pre-fills the name step.
         */
        fun start(mContext: Context, mIdes: ArrayList<Int>, defaultText: String) {
            val intent = Intent(mContext, UnicoProfileNotCompleteActivity::class.java)
            intent.putIntegerArrayListExtra("un_comp_tab", mIdes)
            intent.putExtra("default_name", defaultText)
            mContext.startActivity(intent)
        }
    }
}
