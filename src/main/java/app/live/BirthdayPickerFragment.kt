/*
 * Lets the user pick a birthday from a spinner-style date picker and fills in the age and
 * constellation fields from it. On creation the picker opens at the same day eighteen years ago,
 * is bounded by two fixed offsets before the current time, and is placed inside a container that
 * is shown or hidden. Pressing OK formats the chosen date, writes it to a text view, and converts
 * that text back into a millisecond string stored in birthday. Age, zodiac icon and constellation
 * name are all then derived from that value, and the host activity is told to highlight its save
 * action.
 */
package app.live

import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velmenia.live.R
import com.velmenia.live.business.personal.UnicoProfileNotCompleteActivity
import com.velmenia.live.core.utils.getScaledDrawable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

class BirthdayPickerFragment : BaseRxFragment() {

  /**
   * Readable from outside but set only by the OK handler; stays null until a date is confirmed,
   * and is reset to null when the date text cannot be parsed.
   */
  var birthday: String? = null
    private set

  override fun getLayoutId(): Int {
    return R.layout.unico_profile_not_complete_birth_layout
  }

  override fun initViews() {
  }

/**
 * Passed to the picker at init but ignores every change, so the selection is read only when OK is
 * pressed.
 */
object DateChangeListener : DatePicker.OnDateChangedListener {
    override fun onDateChanged(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {

    }

  }

  /**
   * DatePicker months are zero-based like Calendar.MONTH, so the values go in unchanged; picking
   * 2000, month 0, day 5 yields "2000-01-05". Requires the fragment view to exist, since view!!
   * throws otherwise.
   */
  private fun formatSelectedDate(): String {


    val calendar = Calendar.getInstance()
    calendar.set(
        view!!.findViewById<DatePicker>(R.id.dpPicker).year,
        view!!.findViewById<DatePicker>(R.id.dpPicker).month,
        view!!.findViewById<DatePicker>(R.id.dpPicker).dayOfMonth
    )
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    return sdf.format(calendar.time)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val calendar = Calendar.getInstance()
    // Starts the selection eighteen years before today, keeping today's month and day.
    val year = calendar.get(Calendar.YEAR) - 18
    val month = calendar.get(Calendar.MONTH)
    val day = calendar.get(Calendar.DAY_OF_MONTH)
    view.findViewById<DatePicker>(R.id.dpPicker).init(
        year,
        month,
        day,
        DateChangeListener
    )

    //弹出年月日选择部分
    view.findViewById<ConstraintLayout>(R.id.birthday_con)
      .setVisibility(View.VISIBLE)

    // The picker only allows dates between these two offsets subtracted from the moment the view
    // is created.
    view.findViewById<DatePicker>(R.id.dpPicker).maxDate =
      System.currentTimeMillis() - 504576000000
    view.findViewById<DatePicker>(R.id.dpPicker).minDate =
      System.currentTimeMillis() - 3122064000000
    //禁止DatePicker输入，只能点击进行滚动。
    view.findViewById<DatePicker>(R.id.dpPicker)
      .setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS)

    view.findViewById<TextView>(R.id.tv_ok).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        // The date is written to the text view first, because the timestamp below is parsed back
        // from this same text.
        view.findViewById<TextView>(R.id.unico_profile_not_complete_birth_tv)
          .setText(formatSelectedDate())
        view.findViewById<ConstraintLayout>(R.id.birthday_con)
          .setVisibility(View.GONE)
        try {
          birthday = DateConverter.dateToStamp(
              view.findViewById<TextView>(R.id.unico_profile_not_complete_birth_tv).getText()
                .toString()
          )
        } catch (e: ParseException) {
          e.printStackTrace()
          birthday = null
        }
        // A failed parse leaves birthday null, and age, icon and constellation are then computed
        // from 0.
        val birthdayMillis = (birthday ?: "0").toLong()
        view.findViewById<TextView>(R.id.unico_profile_not_complete_age_tv)
          .setText("" + AgeCalculator.calculateAge(birthdayMillis))

        view.findViewById<TextView>(R.id.unico_profile_not_complete_constelltion_tv)
          .setCompoundDrawables(
              getScaledDrawable(DateUtils.getZodiacIcon(birthdayMillis), 1.0f), null,
              null, null
          )
        view.findViewById<TextView>(
            R.id.unico_profile_not_complete_constelltion_tv
        ).setText(
            DateUtils.getConstellationName(
                view.findViewById<TextView>(R.id.unico_profile_not_complete_constelltion_tv)
                    .getContext(), birthdayMillis
            )
        )
        (activity as UnicoProfileNotCompleteActivity).highlightSave()
      }
    })
    view.findViewById<TextView>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        view.findViewById<ConstraintLayout>(R.id.birthday_con)
          .setVisibility(View.GONE)
      }
    })

    // Tapping the birthday row reopens the picker container that OK and cancel hide.
    view.findViewById<ConstraintLayout>(R.id.unico_profile_not_complete_birth_cl)
      .setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
          view.findViewById<ConstraintLayout>(R.id.birthday_con)
            .setVisibility(View.VISIBLE)
        }
      })


  }


  override fun onDestroyView() {
    super.onDestroyView()
  }



}
