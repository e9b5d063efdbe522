// Stand-in for the MoEngage SDK (needs MoEngage's servers): only the members this app calls.
package com.moengage.core

enum class DataCenter {
    DATA_CENTER_4
}
