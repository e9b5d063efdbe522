// Stand-in for the MoEngage SDK (needs MoEngage's servers): only the members this app calls.
package com.moengage.core

import android.app.Application
import com.moengage.core.config.NotificationConfig

class MoEngage {
    // Nothing is sent without MoEngage's servers, so the settings are not kept.
    class Builder(application: Application, appId: String) {
        fun setDataCenter(dataCenter: DataCenter): Builder = this

        fun configureNotificationMetaData(config: NotificationConfig): Builder = this

        fun build(): MoEngage = MoEngage()
    }

    companion object {
        fun initialiseDefaultInstance(moEngage: MoEngage) {}
    }
}
