package app.live

/**
 * 空占位符 2
 */
class EmptyPlaceholderTwo
