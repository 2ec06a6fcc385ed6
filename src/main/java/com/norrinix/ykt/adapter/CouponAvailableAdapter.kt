package com.norrinix.ykt.adapter

/**
 * The usable coupons: the same rows as in the payment popup, whose 立即使用 reaches the child-click
 * listener.
 */
typealias CouponAvailableAdapter = PayCouponAdapter
