package com.qualaro.widget.gridview

/** Sizes shared by the product grids. */
object GridConfig {
    /** Width of one grid item in pixels: half the screen width, set by the splash. */
    var itemWidth: Float = 0f
}
