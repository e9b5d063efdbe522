// Stand-in for Google Sign-In (needs Google's servers and accounts): only the members this app calls.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions {
    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}
