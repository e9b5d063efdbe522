// Stand-in for the Firebase SDK (needs Firebase's servers): only the members this app calls.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging {
    // No push token without Firebase's servers: the task fails.
    val token: Task<String>
        get() = Tasks.forException(IllegalStateException("No push token without Firebase's servers"))

    companion object {
        fun getInstance(): FirebaseMessaging = FirebaseMessaging()
    }
}
