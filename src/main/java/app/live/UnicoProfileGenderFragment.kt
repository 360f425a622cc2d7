/*
 * Lets the user pick a gender on a profile-completion screen. onViewCreated wires the male and
 * female rows. Tapping a row sets gender, gives that side its selected icon and colour, and resets
 * the other side to its unselected look. It then asks the hosting UnicoProfileNotCompleteActivity
 * to highlight its save button. gender stays 0 until a row is tapped and can be set only inside
 * the fragment.
 */
package app.live

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velmenia.live.R
import com.velmenia.live.business.personal.UnicoProfileNotCompleteActivity

class UnicoProfileGenderFragment: BaseRxFragment() {

    override fun getLayoutId(): Int {
       return R.layout.unico_profile_complete_gender_layout
    }

    /**
     * Nothing to set up here, because the click handlers are installed in onViewCreated.
     */
    override fun initViews() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ConstraintLayout>(R.id.edit_user_male_cl).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // Both rows are restyled on every tap, so repeated taps on the same row leave the
                // same state.
                gender = 1

                requireView().findViewById<ImageView>(R.id.edit_user_female_iv).setImageResource(R.mipmap.edit_not_comp_female_not_select)
                requireView().findViewById<TextView>(R.id.edit_user_female_tv).setTextColor(resources.getColor(R.color.text_44333333))

                requireView().findViewById<ImageView>(R.id.edit_user_male_iv).setImageResource(R.mipmap.edit_not_comp_male_select)
                requireView().findViewById<TextView>(R.id.edit_user_male_tv).setTextColor(resources.getColor(R.color.text_ff97c0ff))

                (activity as UnicoProfileNotCompleteActivity).highlightSave()
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.edit_user_female_cl).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                gender = 2

                requireView().findViewById<ImageView>(R.id.edit_user_female_iv).setImageResource(R.mipmap.edit_not_comp_female_select)
                requireView().findViewById<TextView>(R.id.edit_user_female_tv).setTextColor(resources.getColor(R.color.text_fffea0a2))

                requireView().findViewById<ImageView>(R.id.edit_user_male_iv).setImageResource(R.mipmap.edit_not_comp_male_not_select)
                requireView().findViewById<TextView>(R.id.edit_user_male_tv).setTextColor(resources.getColor(R.color.text_44333333))

                (activity as UnicoProfileNotCompleteActivity).highlightSave()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // 1 = male, 2 = female
    var gender = 0
        private set

}
