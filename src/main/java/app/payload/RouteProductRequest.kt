package app.payload

/** Asks for the Route shipping protection of a cart of this subtotal. */
data class RouteProductRequest(val subtotal: Float, val currency: String)
