/*
 * Checks AppUtils helpers under Robolectric: writing discounted prices into text views, grouping
 * variants by their first option value, sizing a letter drawable, and formatting ISO time strings.
 * Each test gets a fresh test instance and so its own activity, but the AppConfig and AppConstants
 * fields it touches are global. Every test therefore sets those fields itself before calling into
 * AppUtils.
 */
package com.qualaro.robin.kotlin.utility

import android.view.View.MeasureSpec
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.OptionValue
import com.qualaro.model.Product
import com.qualaro.model.ProductOption
import com.qualaro.model.ProductVariant
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.utils.PriceFormatter
import com.qualaro.widget.other.FontTextView
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    /**
     * A real activity supplies the Context that FontTextView and CustomTextView need; JUnit builds
     * a new test object per method, so each test gets its own.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun discountOnAllPagesTakesThePercentageOffThePrice() {
        // Every discount setting is assigned, so values left by other tests cannot change the
        // result: 10% of 500 is 50, so the selling text must read 450 while the retail text stays
        // at 500.
        AppConfig.discountInAllPagesPercentage = 10.0
        AppConfig.discountFrom = ""
        AppConfig.showDiscountValue = false
        val (retail, selling, discount) = List(3) { FontTextView(activity) }
        AppUtils.applyDiscountInAllPages(retail, selling, discount, 500f, 500f)
        // Expected strings go through PriceFormatter, so the test does not depend on the currency
        // symbol or number format.
        assertEquals(listOf(500f, 450f).map { PriceFormatter.getFormattedCurrency(it) }, listOf(retail.text.toString(), selling.text.toString()))
        assertEquals("10% OFF", discount.text.toString())
    }

    @Test
    fun variantsAreFiledUnderTheirOwnFirstOptionValueOnly() {
        // "Extra Small" contains "Small", so this catches a variant being filed under any value
        // its own name merely contains.
        val (small, extraSmall) = listOf("Small", "Extra Small").map { ProductVariant().apply { option1 = it; variantTitle = it } }
        val product = Product().apply {
            options = listOf(ProductOption().apply { name = "Size"; optionValues = listOf("Small", "Extra Small").map { OptionValue().apply { name = it } } })
            variants = listOf(small, extraSmall)
        }
        // Each option value must map to a list holding only the variant whose option1 equals it,
        // with no variant counted twice.
        assertEquals(mapOf("Small" to listOf(small), "Extra Small" to listOf(extraSmall)), AppUtils.buildVariantMap(product))
    }

    @Test
    fun letterBadgeIsAsTallAsItsLettersOnOneLine() {
        // TOOLBAR_COLOR is set only while the badge is built, then set to white so later tests
        // reading this global see white.
        AppConstants.TOOLBAR_COLOR = "#1E3A8A"
        val badge = CustomTextView(activity)
        AppUtils.setLetterDrawable("AB", badge)
        AppConstants.TOOLBAR_COLOR = "#FFFFFF"
        // A plain CustomTextView with the same text, measured with UNSPECIFIED specs, gives the
        // natural one-line height of "AB"; the badge background must report exactly that as its
        // intrinsic height.
        val unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val oneLine = CustomTextView(activity).apply { text = "AB"; measure(unbounded, unbounded) }.measuredHeight
        assertEquals(oneLine, badge.background.intrinsicHeight)
    }

    @Test
    fun dateStringOfATimeIsTheSameOnEveryCall() {
        // isoDateFormat is one shared formatter, so if a call left it changed, the second call
        // would return something different from the first.
        AppUtils.isoDateFormat.timeZone = TimeZone.getTimeZone("Asia/Kolkata") // as built on a device in India
        val time = "2026-03-10T02:00:00.000Z"
        assertEquals(AppUtils.formatDateString(time), AppUtils.formatDateString(time))
    }
}
