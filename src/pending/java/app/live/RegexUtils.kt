/*
 * Adapters between java.util.regex and the app's types: a successful find from a position or a
 * whole-input match is wrapped in MatcherMatchResult, failure gives null, match spans become
 * start-until-end ranges, and flag values are ORed into one mask.
 */
package app.live

import java.util.regex.MatchResult
import java.util.regex.Matcher
import kotlin.text.MatcherMatchResult

internal fun Matcher.findMatchFrom(position: Int, text: CharSequence): ChainNode? {
    return if (this.find(position)) MatcherMatchResult(this, text) else null
}

internal fun Matcher.matchWhole(text: CharSequence): ChainNode? {
    return if (this.matches()) MatcherMatchResult(this, text) else null
}

internal fun MatchResult.rangeOfMatch(): Descriptor {
    return start().until(end())
}

internal fun MatchResult.rangeOfGroupAt(index: Int): Descriptor {
    return start(index).until(end(index))
}

/**
 * An empty iterable gives 0.
 */
internal fun Iterable<FlagValue>.combineOptionsValue(): Int {
    return fold(0) { v, option -> v or option.value }
}
