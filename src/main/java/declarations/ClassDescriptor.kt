package declarations

/** The class that owns a member descriptor. */
class ClassDescriptor
