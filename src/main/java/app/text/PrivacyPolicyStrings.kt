package app.text

/** Privacy policy page title. */
object PrivacyPolicyStrings {
    /**
     * This is a key, not display text, and it must match its translation entry exactly.
     */
    val privacyPolicyTitleKey = "privacy_policy_page_title"
}
