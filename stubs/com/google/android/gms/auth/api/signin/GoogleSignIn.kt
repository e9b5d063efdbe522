// Stand-in for Google Sign-In (needs Google's servers and accounts): only the members this app calls.
package com.google.android.gms.auth.api.signin

import android.content.Context

object GoogleSignIn {
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient()
}
