// Stand-in for Shopify's Checkout Sheet Kit: not served by any registry here, and the store's checkout can't be reached.
package com.shopify.checkoutsheetkit

sealed class ColorScheme {
    /**
     * Only Web here; Checkout Sheet Kit also has Automatic, Light and Dark.
     */
    class Web : ColorScheme()
}
