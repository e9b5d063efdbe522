/*
 * Formats amounts with a NumberFormat built on each call from the display locale that
 * TranslationUtils reports and the store currency from AppConfig, and builds discount labels from
 * a translated template. Invalid numbers give an empty string rather than an exception, and a
 * formatting failure is logged and falls back to the raw number.
 */
package com.qualaro.utils

import app.text.CommonStrings
import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.MyApplicationKt
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.ceil

/**
 * Prices in the store's currency (AppConfig.isoCurrencyCode) written the way the shopper's
 * language writes them ("$1,234.50", "1.234,50 €"), and discount labels.
 */
object PriceFormatter {

    private const val DEFAULT_DISCOUNT_FORMAT = "{{amount}}% OFF"

    /** The amount with the currency's usual decimals, "" for no amount. */
    fun getFormattedCurrency(amount: Number?): String = formatPrice(amount, false)

    /** Same as [getFormattedCurrency]. */
    fun format(amount: Number?): String = getFormattedCurrency(amount)

    /**
     * The amount in the store currency. With [decimalDisabled] it is rounded to a whole number
     * (12.5 gives "$13"); otherwise the currency's decimals are kept (2 for USD, 0 for JPY). An
     * unknown currency code gives the plain number.
     */
    fun formatPrice(amount: Number?, decimalDisabled: Boolean): String {
        if (amount == null) return ""
        val value = amount.toDouble()
        // NaN and infinities are treated like a missing amount.
        if (value.isNaN() || value.isInfinite()) return ""
        return try {
            val locale = displayLocale()
            val currency = storeCurrency()
            val format: NumberFormat = if (currency != null) {
                NumberFormat.getCurrencyInstance(locale).also { it.currency = currency }
            } else {
                NumberFormat.getNumberInstance(locale)
            }
            val decimals = when {
                decimalDisabled -> 0
                // Java reports -1 fraction digits for currencies without a fixed count; these use
                // 2, as an unknown currency does.
                currency != null && currency.defaultFractionDigits >= 0 -> currency.defaultFractionDigits
                else -> 2
            }
            format.minimumFractionDigits = decimals
            format.maximumFractionDigits = decimals
            // HALF_UP rounds 12.5 to 13 when no decimals are kept, where the default HALF_EVEN
            // would give 12.
            format.roundingMode = RoundingMode.HALF_UP
            format.format(value)
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
            // For example, 12.5 comes back as "12.5", with no currency sign or grouping.
            value.toString()
        }
    }

    /**
     * A discount percentage as a label, rounded up to a whole percent: 24.2 gives "25% OFF",
     * in the store's translated discount format when it has one.
     */
    fun getFormattedDiscount(percent: Number?): String {
        if (percent == null) return ""
        val value = percent.toDouble()
        if (value.isNaN() || value.isInfinite() || value <= 0.0) return ""
        // The value is rounded up before formatting, so 24.2 becomes 25 and 0.1 becomes 1; zero
        // and negative percentages get no label at all.
        val whole = DecimalFormat("#").apply { roundingMode = RoundingMode.CEILING }.format(ceil(value))
        val template = TranslationUtils.translate(CommonStrings.discountFormatKey, DEFAULT_DISCOUNT_FORMAT)
        return if (template.contains("{{amount}}")) {
            val label = template.replace("{{amount}}", whole)
            // A format written for amounts ("{{amount}} OFF") still has to show a percentage.
            if (template.contains("%")) label else label.replaceFirst(whole, "$whole%")
        } else {
            // A translated template without the placeholder is ignored, and the built-in format is
            // used instead.
            DEFAULT_DISCOUNT_FORMAT.replace("{{amount}}", whole)
        }
    }

    /** Same as [getFormattedDiscount]. */
    fun formatDiscount(percent: Number?): String = getFormattedDiscount(percent)

    private fun storeCurrency(): Currency? {
        // Uppercasing with the root locale makes "usd" match "USD" whatever the device language
        // is. A blank or unknown code yields null, which gives a plain number format.
        val code = AppConfig.isoCurrencyCode.orEmpty().trim().uppercase(Locale.ROOT)
        if (code.isEmpty()) return null
        return try {
            Currency.getInstance(code)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private fun displayLocale(): Locale {
        val locale = Locale.forLanguageTag(TranslationUtils.getLocale())
        // A tag Java cannot parse gives an empty language, and then the device's default locale
        // formats the number.
        return if (locale.language.isNullOrEmpty()) Locale.getDefault() else locale
    }
}
