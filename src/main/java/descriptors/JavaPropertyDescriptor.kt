/*
 * Builds a Java-backed property descriptor and fills the superclass constructor with values taken
 * from the getter and the overridden property.
 */
package descriptors

import annotations.Annotations
import declarations.AccessorDescriptor
import declarations.CallableDescriptor
import declarations.ClassDescriptor
import declarations.OverriddenPropertyDescriptor

/**
 * Modality, visibility and source come from the getter, and the name comes from
 * overriddenProperty. Annotations are always empty, and the fifth superclass argument is true only
 * when a setter is given.
 */
class JavaPropertyDescriptor(
    ownerDescriptor: ClassDescriptor,
    getterMethod: AccessorDescriptor,
    setter: AccessorDescriptor?,
    overriddenProperty: OverriddenPropertyDescriptor
) : PropertyDescriptor(
    ownerDescriptor,
    Annotations.EMPTY,
    getterMethod.modality,
    getterMethod.visibility,
    setter != null,
    overriddenProperty.name,
    getterMethod.source,
    null, CallableDescriptor.Kind.DECLARATION, false, null
) {

    /** The getter (required). */
    private val getter: AccessorDescriptor = getterMethod

    /** The setter (optional). */
    private val setter: AccessorDescriptor? = setter

    /** The overridden property. */
    private val overriddenProperty: OverriddenPropertyDescriptor = overriddenProperty

}
