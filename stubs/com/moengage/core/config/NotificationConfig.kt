// Stand-in for the MoEngage SDK (needs MoEngage's servers): only the members this app calls.
package com.moengage.core.config

class NotificationConfig(smallIcon: Int, largeIcon: Int)
