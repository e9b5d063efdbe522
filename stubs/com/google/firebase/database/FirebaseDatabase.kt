// Stand-in for the Firebase SDK (needs Firebase's servers): only the members this app calls.
package com.google.firebase.database

import com.google.firebase.FirebaseApp

class FirebaseDatabase {
    fun setPersistenceEnabled(isEnabled: Boolean) {}

    companion object {
        fun getInstance(app: FirebaseApp): FirebaseDatabase = FirebaseDatabase()
    }
}
