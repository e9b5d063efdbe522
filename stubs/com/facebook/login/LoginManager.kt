// Stand-in for the Facebook SDK (needs Facebook's servers): only the members this app calls.
package com.facebook.login

class LoginManager {
    fun logOut() {}

    companion object {
        /**
         * A new manager each call, unlike Facebook's singleton.
         */
        fun getInstance(): LoginManager = LoginManager()
    }
}
