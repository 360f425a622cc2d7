/*
 * Lets a type expose a mutable list of Annotation objects to callers.
 */
package app.live

interface Annotated {
    val annotations: MutableList<Annotation>
}
