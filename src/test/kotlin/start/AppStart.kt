/*
 * Starts the stub backend, drives the splash through startApp, then builds whichever activity the
 * splash launched and snapshots each screen. The backend is stopped in finally, even when a wait
 * or a step throws.
 */
package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest
import com.qualaro.robin.kotlin.ui.splash.activity.startApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start under Robolectric, its host (README): the stub backend, the application, then
 * the launcher's splash until it routes on. Prints the screen reached and writes a PNG of each
 * screen under target/start/. The store is the setting robin.app_id (robin-demo by default).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private fun snapshot(activity: Activity) {
        val view = activity.window.decorView
        // createBitmap throws on a width or height of 0, so the window must already be laid out.
        // The class's NATIVE graphics mode is what lets draw paint real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The file is named by the activity's simple name, so a later run overwrites the same
        // file.
        val file = File("target/start/${activity.javaClass.simpleName}.png").apply { parentFile?.mkdirs() }
        // PNG is lossless, so the quality of 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.name} -> $file")
    }

    @Test
    fun start() {
        SplashRoutingTest.startBackend()
        try {
            val (splash, next) = startApp(System.getProperty("robin.app_id") ?: "robin-demo")
            // Glide sets the splash images from its own threads.
            SplashRoutingTest.idleUntil { splash.binding.splashLogoImg.drawable != null }
            snapshot(splash)
            if (next == null) {
                println("The splash stayed, showing: ${ShadowDialog.getLatestDialog()}")
                return
            }
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(next.component!!.className) as Class<Activity>
            // The screen is built from the splash's own intent, so its extras reach it. setup
            // takes the activity through create, start and resume.
            val shown = Robolectric.buildActivity(screen, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // The home screen's widgets come from the backend once it has opened.
            SplashRoutingTest.idleUntil { shown.findViewById<RecyclerView>(R.id.home_list)?.childCount != 0 }
            snapshot(shown)
        } finally {
            SplashRoutingTest.stopBackend()
        }
    }
}
