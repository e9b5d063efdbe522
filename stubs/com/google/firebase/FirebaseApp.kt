// Stand-in for the Firebase SDK (needs Firebase's servers): only the members this app calls.
package com.google.firebase

import android.content.Context

class FirebaseApp {
    companion object {
        private val apps = HashMap<String, FirebaseApp>()

        fun initializeApp(context: Context, options: FirebaseOptions, name: String): FirebaseApp {
            check(name !in apps) { "FirebaseApp name $name already exists!" }
            return FirebaseApp().also { apps[name] = it }
        }

        fun getInstance(name: String): FirebaseApp =
            apps[name] ?: throw IllegalStateException("FirebaseApp with name $name doesn't exist.")
    }
}
