package app.live

object IncomeFormatter {
    fun formatIncome(income: Int): String {
        // All formatting rules live in NumFormatUtils.format.
        return NumFormatUtils.format(income)
    }

}
