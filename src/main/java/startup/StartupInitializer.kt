/*
 * Runs the application's one-time set-up, which here is opening the local database and keeping the
 * helper on the application object.
 */
package startup

import com.qualaro.robin.kotlin.MyApplicationKt
import database.DbHelper

/**
 * Application-wide set-up run from MyApplicationKt.onCreate once the SDKs are initialised.
 */
object StartupInitializer {

    fun initialize(application: MyApplicationKt) {
        openDatabase(application)
    }

    /**
     * Opens the app's local database (cart, wishlist, recently viewed) once for the whole process
     * and keeps it on the application as dbHelper. A failure leaves it null and is reported.
     */
    private fun openDatabase(application: MyApplicationKt) {
        // A helper that is already set is kept, so a second call does not open another database.
        if (application.dbHelper != null) return
        try {
            val dbHelper = DbHelper(application)
            dbHelper.open()
            // The helper is assigned only after open succeeds, so a failed open never leaves an
            // unopened helper on the application.
            application.dbHelper = dbHelper
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }
}
