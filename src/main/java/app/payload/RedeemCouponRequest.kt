package app.payload

/** A request for the coupon of a reward redemption (OrderSummaryApi). */
class RedeemCouponRequest
