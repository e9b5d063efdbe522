// Stand-in for the WebEngage SDK (needs WebEngage's servers): only the members this app calls.
package com.webengage.sdk.android

class WebEngageConfig {
    // Nothing is sent without WebEngage's servers, so the key is not kept.
    class Builder {
        fun setWebEngageKey(key: String): Builder = this

        fun build(): WebEngageConfig = WebEngageConfig()
    }
}
