package language

import java.io.Serializable

/**
 * A language the store offers on onboarding, as its store data lists it: the button's title and
 * text size (sp), and the code the app then fetches translations and store data in.
 */
class SupportedLanguage(
    val title: String? = null,
    val languageCode: String? = null,
    val font_size: Double? = null,
) : Serializable
