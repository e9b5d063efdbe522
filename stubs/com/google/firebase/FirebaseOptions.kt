// Stand-in for the Firebase SDK (needs Firebase's servers): only the members this app calls.
package com.google.firebase

class FirebaseOptions {
    // Nothing connects without Firebase's servers, so the values are not kept.
    class Builder {
        fun setApplicationId(applicationId: String): Builder = this

        fun setApiKey(apiKey: String): Builder = this

        fun setDatabaseUrl(databaseUrl: String): Builder = this

        /**
         * Unlike Firebase, no missing application id check.
         */
        fun build(): FirebaseOptions = FirebaseOptions()
    }
}
