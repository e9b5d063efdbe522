package se

import com.qualaro.model.Widget

/** A row of the home page: the widget it shows, whose isShow its schedule turns on and off. */
abstract class HomeItem(val widgetData: Widget)
