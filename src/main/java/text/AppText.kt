package text

/** App-wide translation keys. */
object AppText {
    /** The key of the checkout button's title, which also titles the checkout browser. */
    fun checkoutButtonTitleKey(): String = "xtend_checkout_button_title"
}
