/*
 * A small-style, read-only five-star bar whose score reads and writes the bar's rating.
 */
package com.qualaro.widget.other

import android.content.Context
import android.util.AttributeSet
import android.widget.RatingBar

/** A five-star rating bar showing score. */
class CustomRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RatingBar(context, attrs, android.R.attr.ratingBarStyleSmall) {
    var score: Float
        get() = rating
        set(value) { rating = value }

    /**
     * These run after the superclass has read the XML, so they override layout attributes.
     */
    init {
        numStars = 5
        stepSize = 0.5f
        setIsIndicator(true)
    }
}
