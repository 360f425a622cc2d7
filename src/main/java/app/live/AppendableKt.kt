/*
 * Appends one element, using the transform if one is given, else CharSequence or Char directly,
 * else toString().
 */
package app.live

fun <T> Appendable.appendElement(element: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        element is CharSequence? -> append(element)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}
