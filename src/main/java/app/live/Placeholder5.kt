package app.live

/**
 * 空实现占位类
 */
class Placeholder5
