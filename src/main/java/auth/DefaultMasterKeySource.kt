/*
 * Ignores the role argument; every role receives the value of Keys.secretKey.
 */
package auth

import com.qualaro.robin.kotlin.utility.Keys

/** The build's AES master key, the same for every role. */
object DefaultMasterKeySource : PreviewKeySource {
    override fun keyFor(role: Role): String = Keys.secretKey()
}
