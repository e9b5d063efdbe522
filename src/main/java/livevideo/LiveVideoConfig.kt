/*
 * Holds the single widget type name used for all live video metrics.
 */
package livevideo

/**
 * Live video settings shared by the widgets that open it.
 */
object LiveVideoConfig {

    /**
     * Widget type reported for every live video entry point, whatever widget holds the link, so
     * the metrics count live video clicks under one name.
     */
    private const val WIDGET_TYPE = "live_video"

    /**
     * Always returns the same constant, "live_video".
     */
    fun getWidgetType(): String = WIDGET_TYPE
}
