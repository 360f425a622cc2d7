package app.live

/**
 * 占位符
 */
class Placeholder2
