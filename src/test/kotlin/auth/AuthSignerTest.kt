/*
 * Checks the Authorization header built for an admin session, and the preview key override.
 * Sessions are written straight into PreferenceManager under the keys AuthSigner derives. Those
 * keys are reached by reflection because deriveKey is not public. The role is saved too, so the
 * header builder signs as admin.
 */
package auth

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthSignerTest {
    private val url = "https://api.storeplatform.example/api/v2/storedata?appid=robin-demo"

    private fun key(role: Role, suffix: String) = AuthSigner::class.java
        .getDeclaredMethod("deriveKey", Role::class.java, String::class.java)
        .apply { isAccessible = true }.invoke(AuthSigner, role, suffix) as String

    /** Stores an admin session as the preview login leaves it, expiring [secondsLeft] from now. */
    private fun storeAdminSession(secondsLeft: Long) {
        PreferenceManager.putEncodedString(key(Role.ADMIN, "signingSecret"), "admin-signing-secret-of-at-least-32-bytes")
        PreferenceManager.putEncodedString(key(Role.ADMIN, "email"), "admin@example.com")
        PreferenceManager.put(key(Role.ADMIN, "timestamp"), System.currentTimeMillis())
        // Expiry is stored in epoch seconds, unlike the millisecond timestamp above.
        PreferenceManager.put(AuthSigner.expiryKey(Role.ADMIN), System.currentTimeMillis() / 1000 + secondsLeft)
        SessionManager.saveRole(Role.ADMIN)
    }

    @Test
    fun liveAdminSessionIsSignedAndOneExpiringWithinAMinuteIsNot() {
        storeAdminSession(secondsLeft = 120)
        val header = AuthHeader.buildAuthorization(url, "GET")
        // The header must be Auth, 32 hex digits, a colon and more hex; the header itself is the
        // failure message.
        assertTrue(header, Regex("Auth [0-9a-f]{32}:[0-9a-f]+").matches(header))
        val (iv, cipher) = header.removePrefix("Auth ").split(":")
        // Decrypting the two parts with the admin key must give text containing the stored email.
        assertTrue(AesCrypto.decrypt("$iv:$cipher", RoleKeyProvider.resolveKey(Role.ADMIN))!!.contains("admin@example.com"))

        storeAdminSession(secondsLeft = 60)
        // Sixty seconds left falls within the last minute, so no header is built and the result is
        // empty.
        assertEquals("", AuthHeader.buildAuthorization(url, "GET"))
    }

    @Test
    fun previewModeUsesTheRegisteredPreviewKey() {
        // Saved here and restored in finally, so the flag and the override do not leak into other
        // tests.
        val preview = AppConstants.HAS_PREVIEW_MODE_ENABLED
        AppConstants.HAS_PREVIEW_MODE_ENABLED = true
        // The source receives the role and builds a key from it, so ADMIN becomes
        // preview-key-ADMIN.
        RoleKeyProvider.overrideSource = PreviewKeySource { "preview-key-$it" }
        try {
            assertEquals("preview-key-ADMIN", RoleKeyProvider.resolveKey(Role.ADMIN))
        } finally {
            RoleKeyProvider.overrideSource = null
            AppConstants.HAS_PREVIEW_MODE_ENABLED = preview
        }
    }
}
