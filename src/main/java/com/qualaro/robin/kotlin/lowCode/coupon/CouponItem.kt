/*
 * A plain mutable holder whose two strings are set after it is constructed.
 */
package com.qualaro.robin.kotlin.lowCode.coupon

/** A coupon saved by the low-code checkout: its code and what it is worth. */
class CouponItem {
    var code = ""
    var value = ""
}
