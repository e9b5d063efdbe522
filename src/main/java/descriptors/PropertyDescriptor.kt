package descriptors

import annotations.Annotations
import declarations.CallableDescriptor
import declarations.ClassDescriptor

/** A property of [owner]: its modality, visibility and name, and whether it has a setter ([isVar]). */
open class PropertyDescriptor(
    owner: ClassDescriptor,
    annotations: Annotations,
    val modality: String,
    val visibility: String,
    val isVar: Boolean,
    val name: String,
    source: Any?,
    original: PropertyDescriptor?,
    kind: CallableDescriptor.Kind,
    isLateInit: Boolean,
    receiver: Any?
) : CallableDescriptor
