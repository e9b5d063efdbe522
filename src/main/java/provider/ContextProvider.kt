/*
 * Gives code outside Android components the process's application object as a Context, turning the
 * NullPointerException thrown before the application exists into null.
 */
package provider

import android.content.Context
import com.qualaro.robin.kotlin.MyApplicationKt

/**
 * The application context for code that has none of its own, or null before the application
 * has been created (for example in a plain unit test).
 */
object ContextProvider {

    fun getContext(): Context? =
        try {
            MyApplicationKt.getApplicationInstance()
        } catch (e: NullPointerException) {
            null
        }
}
