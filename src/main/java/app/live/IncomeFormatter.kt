package app.live

object IncomeFormatter {
    fun formatIncome(income: Int): String {
        // All formatting rules live in NumberFormatter.formatCount.
        return NumberFormatter.formatCount(income)
    }

}
