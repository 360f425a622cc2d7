package app.live

/**
 * Text shown for a birthday in the contact rows: the age in full years from a birthday given as
 * epoch milliseconds (as a number or as numeric text). Text that is not a number gives "".
 */
object BirthdayFormatter {

    @JvmStatic
    fun format(birthdayMillis: Long): String = AgeCalculator.calculateAge(birthdayMillis).toString()

    @JvmStatic
    fun format(birthday: String?): String = birthday?.trim()?.toLongOrNull()?.let { format(it) } ?: ""
}
