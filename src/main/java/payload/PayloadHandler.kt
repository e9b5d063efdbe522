/*
 * Lets a screen receive a target described by string key-value pairs and open it.
 */
package payload

/** A screen that opens the target a payload describes ("type", "value", "name", ...). */
interface PayloadHandler {
    fun handlePayload(payload: HashMap<String, String>)
}
