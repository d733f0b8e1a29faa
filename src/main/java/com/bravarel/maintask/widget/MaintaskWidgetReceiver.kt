/*
 * Registers MaintaskWidget as the widget this receiver renders and updates.
 */
package com.bravarel.maintask.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class MaintaskWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = MaintaskWidget()
}
