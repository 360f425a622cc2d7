/*
 * Strips a trailing .00 or .0 from a string, returning empty for null.
 */
package app.live

/**
 * 处理结尾为 0 的功能
 */
object ZeroSuffixTrimmer {

    fun trimZeroSuffix(s0: String?): String {
        var s = s0 ?: return ""
        // For example, 2.00 gives 2 and 3.0 gives 3.
        s = if (s.endsWith(".00")) {
            s.substring(0, s.lastIndex - 2)
        } else if (s.endsWith(".0")) {
            s.substring(0, s.lastIndex - 1)
        } else {
            s
        }
        return s
    }

}
