/*
 * Data class holding one subscription product SKU id, with value equality.
 */
package app.live

internal data class SubscriptionPayEvent(
    val skuId: String  // 订阅产品ID
)
