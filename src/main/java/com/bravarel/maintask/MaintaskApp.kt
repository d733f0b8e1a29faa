package com.bravarel.maintask

import android.app.Application
import androidx.work.Configuration
import com.bravarel.maintask.notification.MidnightScheduler
import com.bravarel.maintask.notification.NotificationHelper

/** Sets up the notification channel, WorkManager (no manifest merger starts it) and the widget's midnight refresh. */
class MaintaskApp : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        NotificationHelper.createChannel(this)
        MidnightScheduler.schedule(this)
    }
}
