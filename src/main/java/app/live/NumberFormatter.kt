/*
 * Formats counts above 1000 as thousands with two truncated decimals, for example 12345 gives
 * 12.34k; 1000 and below print unchanged.
 */
package app.live

class NumberFormatter {
    companion object {
        @JvmStatic
        fun formatCount(number: Int): String {
            val cash: Int
            return if (number > 1000) {
                cash = number / 1000
                cash.toString() + "." + (number % 1000 / 10).toString().padStart(2, '0') + "k"
            } else {
                number.toString()
            }
        }
    }
}
