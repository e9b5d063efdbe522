/*
 * Admin auth roles; fromValue turns null or unknown names into DEFAULT.
 */
package auth

enum class Role {
    DEFAULT,
    ADMIN,
    STORE_ADMIN;

    companion object {
        fun fromValue(value: String?): Role {
            return entries.firstOrNull { it.name == value } ?: DEFAULT
        }
    }
}
