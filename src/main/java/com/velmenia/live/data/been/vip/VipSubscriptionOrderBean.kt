/*
 * Holds the order id, defaulting to 0 when none is set.
 */
package com.velmenia.live.data.been.vip

data class VipSubscriptionOrderBean(
        var orderId: Int = 0
)
