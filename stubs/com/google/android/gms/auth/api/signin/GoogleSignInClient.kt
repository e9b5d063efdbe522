// Stand-in for Google Sign-In (needs Google's servers and accounts): only the members this app calls.
package com.google.android.gms.auth.api.signin

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient {
    // No account is ever signed in here, so signing out just succeeds.
    fun signOut(): Task<Void> = Tasks.forResult(null)
}
