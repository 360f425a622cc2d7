/*
 * Declares an open class that adds nothing to SequenceGeneratorsKt.
 */
package app.live

open class ContentAdapterBase : SequenceGeneratorsKt() {
}
