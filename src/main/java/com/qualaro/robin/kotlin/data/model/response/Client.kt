/*
 * Client and its Dao are both empty; they declare no members.
 */
package com.qualaro.robin.kotlin.data.model.response

/** The app's client record; its Dao is handed to the splash repository. */
class Client {
    interface Dao
}
