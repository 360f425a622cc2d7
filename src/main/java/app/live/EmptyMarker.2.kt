package app.live

/**
 * Has no members; types implement it only to be grouped under this type.
 */
interface EmptyMarker
