package app.live

import java.util.Calendar

/**
 * Ages from birthdays stored as epoch milliseconds.
 */
object AgeCalculator {

    /**
     * Full years from the birthday to today, in the device's time zone; 0 for a birthday in the
     * future.
     */
    @JvmStatic
    fun calculateAge(birthdayMillis: Long): Int {
        val birth = Calendar.getInstance().apply { timeInMillis = birthdayMillis }
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        val monthDiff = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH)
        if (monthDiff < 0 || (monthDiff == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--
        }
        return if (age < 0) 0 else age
    }
}
