/*
 * Describes a country for phone entry. fromCode builds one from an ISO region code, taking the
 * calling code and region list from libphonenumber, the name from Locale and the flag from
 * regional indicator characters.
 */
package country

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * A country for phone number entry: ISO code ("IN"), display name, international dialling code
 * ("+91") and flag emoji.
 */
data class CountryInfo(
    val code: String,
    val name: String,
    val phoneCode: String,
    val flag: String
) {
    companion object {
        /**
         * The country for an ISO 3166 alpha-2 code, in any case; null for a code that no phone
         * numbering plan knows. The name is in the device language.
         */
        fun fromCode(countryCode: String?): CountryInfo? {
            // Trimming and uppercasing with Locale.ROOT turns " in " into "IN" whatever the device
            // language; a null code returns null.
            val code = countryCode?.trim()?.uppercase(Locale.ROOT) ?: return null
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            if (code !in phoneNumberUtil.supportedRegions) return null
            val callingCode = phoneNumberUtil.getCountryCodeForRegion(code)
            return CountryInfo(
                code,
                Locale("", code).displayCountry,
                "+$callingCode",
                flagOf(code)
            )
        }

        /** The two regional indicator symbols that render as the country's flag. */
        private fun flagOf(code: String): String {
            val sb = StringBuilder()
            for (ch in code) {
                // Each letter is offset from A's indicator, so "IN" gives 0x1F1E6+8 and then
                // 0x1F1E6+13.
                sb.appendCodePoint(0x1F1E6 + (ch - 'A'))
            }
            return sb.toString()
        }
    }
}
