/*
 * Keeps home widgets' visibility in step with their schedules. Each second, and once more when the
 * count ends, every widget's start and end times are checked through WidgetTimer. The isShow flag
 * is flipped in place on the item shared with the fragment's adapter, and the adapter is told to
 * redraw. After the final pass, the timer the fragment reports as its schedule timer is cancelled.
 */
package com.qualaro.robin.kotlin.ui.home.fragment

import android.os.CountDownTimer
import com.qualaro.robin.kotlin.utility.WidgetTimer
import parsing.parseNumber
import se.HomeItem as WidgetItem

/**
 * count is the total run in milliseconds; ticks come every 1000 ms.
 */
class HomeFragmentCountDownTimer(private val items: List<WidgetItem>?, private val fragment: HomeFragment, count: Long): CountDownTimer(
    count,
    1000L
) {
    // Hides widgets whose schedule has not started yet or has already ended, shows the rest
    override fun onFinish() {
        // Cases are tried in order: a start not yet reached hides the widget, otherwise a reached
        // end hides it, otherwise it is shown. A widget with no start or end time, or with times
        // that don't parse, fails both checks and is shown.
        items?.forEach { widget ->
            when {
                (widget.widgetData?.widgetStarttime?.parseNumber()?.toLong()
                    ?.let { WidgetTimer().isFuture(it) } == true)  -> {
                    if (widget.widgetData?.isShow == true) {
                        widget.widgetData?.isShow = false
                        // Redraw only on an actual change, so widgets whose state holds cause no
                        // refresh on each tick.
                        fragment.homeAdapter().notifyDataSetChanged()
                    }
                }
                (widget.widgetData?.widgetEndtime?.parseNumber()?.toLong()
                    ?.let { WidgetTimer().isFuture(it).not() } == true)  -> {
                    if (widget.widgetData?.isShow == true) {
                        widget.widgetData?.isShow = false
                        fragment.homeAdapter().notifyDataSetChanged()
                    }
                }
                else -> {
                    if (widget.widgetData?.isShow == false) {
                        widget.widgetData?.isShow = true
                        fragment.homeAdapter().notifyDataSetChanged()
                    }
                }
            }
        }

        if (fragment.scheduleCountDownTimer() != null) {
            fragment.scheduleCountDownTimer()?.cancel()
        }
    }

    /**
     * Runs the same checks as onFinish, so a widget appears or vanishes within about a second of
     * its start or end.
     */
    override fun onTick(millisUntilFinished: Long) {
        items?.forEach { widget ->
            when {
                (widget.widgetData?.widgetStarttime?.parseNumber()?.toLong()
                    ?.let { WidgetTimer().isFuture(it) } == true) -> {
                    if (widget.widgetData?.isShow == true) {
                        widget.widgetData?.isShow = false
                        fragment.homeAdapter().notifyDataSetChanged()
                    }
                }
                (widget.widgetData?.widgetEndtime?.parseNumber()?.toLong()
                    ?.let { WidgetTimer().isFuture(it).not() } == true) -> {
                    if (widget.widgetData?.isShow == true) {
                        widget.widgetData?.isShow = false
                        fragment.homeAdapter().notifyDataSetChanged()
                    }
                }
                else -> {
                    if (widget.widgetData?.isShow == false) {
                        widget.widgetData?.isShow = true
                        fragment.homeAdapter().notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
