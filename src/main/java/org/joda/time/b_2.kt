package org.joda.time

/** The name the app's code gives Joda-Time's DateTime. */
typealias b_2 = DateTime
