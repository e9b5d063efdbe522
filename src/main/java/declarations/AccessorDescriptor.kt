package declarations

/** A getter or setter method: its modality ("final", "open", ...), its visibility and its source. */
class AccessorDescriptor(val modality: String, val visibility: String, val source: Any? = null)
