package app.payload

/** The coupon of a reward redemption (OrderSummaryApi). */
class RedeemCouponResponse
