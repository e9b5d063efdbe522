package parsing

/** The number this text holds, whole or decimal; null when it holds none. */
fun String.parseNumber(): Number? = toLongOrNull() ?: toDoubleOrNull()
