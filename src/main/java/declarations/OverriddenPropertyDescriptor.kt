package declarations

/** The property a Java getter overrides, known by its name. */
class OverriddenPropertyDescriptor(val name: String)
