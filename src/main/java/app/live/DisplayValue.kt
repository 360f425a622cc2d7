package app.live

/**
 * What the live room currently displays, as held by LiveViewModel.displayValue; a new value is
 * published only when it differs from the current one.
 */
class DisplayValue
