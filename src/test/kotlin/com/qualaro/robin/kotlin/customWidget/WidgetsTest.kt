/*
 * Renders and drives two custom widgets, GiftWrapper and WidgetProgressLoader, in a Robolectric
 * activity whose native graphics mode makes views really draw. Each test first sets the global
 * AppConfig or AppConstants fields the widget reads, then builds the widget, clicks it or calls
 * it, and asserts on its views, the cart and its listener. snapshot writes PNGs of the gift
 * wrapper's two states for a person to look at; they are not compared.
 */
package com.qualaro.robin.kotlin.customWidget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cart.CartChecks
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.customWidget.progressloader.WidgetProgressLoader
import com.qualaro.robin.kotlin.integration.giftWrapper.GiftWrapper
import com.qualaro.utils.PriceFormatter
import listeners.GiftWrapperListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Writes a PNG of [view], laid out at the screen's width, to target/widgets/[name].png. */
    private fun snapshot(view: View, name: String) {
        // The width is fixed at exactly 720 px and the height left unspecified, so the view takes
        // whatever height its content needs at that width.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // A new bitmap is transparent; erasing it to white gives the PNG a background wherever the
        // widget draws nothing.
        view.draw(Canvas(bitmap.apply { eraseColor(Color.WHITE) }))
        // PNG is lossless, so compress ignores the quality of 100.
        File("target/widgets/$name.png").apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun giftWrapTogglesTheCartItemAndTellsItsListener() {
        AppConfig.giftWrapperEnabled = true
        // The wrapper shows only when it is enabled and has a product; the price of 2 is what the
        // price label is expected to format.
        AppConfig.giftWrapperProduct = Product().apply { productID = "gift-wrap"; name = "Gift wrap"; sellingPrice = 2f }
        val heard = mutableListOf<String>()
        val giftWrapper = GiftWrapper(activity, null)
        giftWrapper.setGiftWrapListerner(object : GiftWrapperListener {
            override fun onAdded() { heard += "added" }
            override fun onRemoved() { heard += "removed" }
        })
        val binding = giftWrapper.binding
        assertEquals(View.VISIBLE, binding.cvGiftWrapper.visibility)
        assertEquals("Wrap it for " + PriceFormatter.getFormattedCurrency(2f), binding.tvGiftWrapPrice.text)
        snapshot(giftWrapper, "GiftWrapper-unchecked")

        // Checking the box adds the wrap product to the cart, fires onAdded and switches the title
        // and description to their added state.
        binding.cbGiftWrapper.performClick()
        assertEquals(listOf("added"), heard)
        assertTrue(CartChecks.isProductInCart(AppConfig.giftWrapperProduct))
        assertEquals("Gift wrap added", binding.tvGiftWrapTitle.text)
        assertEquals(View.VISIBLE, binding.tvGiftWrapDescription.visibility)
        snapshot(giftWrapper, "GiftWrapper-checked")

        // Unchecking undoes it: onRemoved follows the earlier onAdded and the product leaves the
        // cart.
        binding.cbGiftWrapper.performClick()
        assertEquals(listOf("added", "removed"), heard)
        assertFalse(CartChecks.isProductInCart(AppConfig.giftWrapperProduct))
    }

    @Test
    fun progressLoaderShowsAndHidesItsIndicatorAndText() {
        AppConstants.PRIMARY_COLOR = "#1E3A8A"
        AppConstants.BUY_BUTTON_COLOR = "#F59E0B"
        val loader = WidgetProgressLoader(activity, null)
        // Set as the content view so the loader is attached, which makes isShown reflect real
        // visibility.
        activity.setContentView(loader)
        val text = loader.requireViewById<TextView>(R.id.loader_text)
        val indicator = loader.requireViewById<CircularProgressIndicator>(R.id.progress_indicator)

        loader.showStyledLoader(true)
        assertEquals(View.VISIBLE, text.visibility)
        // Even with a valid primary colour, the text takes the buy button colour.
        assertEquals(Color.parseColor("#F59E0B"), text.currentTextColor)
        assertEquals(View.VISIBLE, indicator.visibility)

        loader.showStyledLoader(false)
        assertEquals(View.GONE, text.visibility)
        // isShown is false when the indicator or any of its parents is hidden, so either one
        // passes here.
        assertFalse(indicator.isShown)
    }

    @Test
    fun progressLoaderTakesTheBuyButtonColourWhenThePrimaryColourIsNotValid() {
        // Color.parseColor accepts only the six- or eight-digit hex forms, so this three-digit
        // colour does not parse.
        AppConstants.PRIMARY_COLOR = "#FFF"
        AppConstants.BUY_BUTTON_COLOR = "#F59E0B"
        val loader = WidgetProgressLoader(activity, null)
        loader.showStyledLoader(true)
        assertEquals(Color.parseColor("#F59E0B"), loader.requireViewById<TextView>(R.id.loader_text).currentTextColor)
        // Puts back a colour that parses, because AppConstants is static and is shared with the
        // tests that run after this one.
        AppConstants.PRIMARY_COLOR = "#000000"
    }
}
