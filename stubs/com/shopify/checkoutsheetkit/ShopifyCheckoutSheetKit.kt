// Stand-in for Shopify's Checkout Sheet Kit: not served by any registry here, and the store's checkout can't be reached.
package com.shopify.checkoutsheetkit

object ShopifyCheckoutSheetKit {
    val configuration = Configuration()

    fun configure(block: (Configuration) -> Unit) {
        block(configuration)
    }
}

class Configuration {
    /**
     * Null; the kit defaults to Automatic.
     */
    var colorScheme: ColorScheme? = null
}
