/*
 * Checks that JavaPropertyDescriptor takes its modality and visibility from the getter and its
 * name from the overridden property. It is a var only when a setter is given.
 */
package descriptors

import declarations.AccessorDescriptor
import declarations.ClassDescriptor
import declarations.OverriddenPropertyDescriptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class JavaPropertyDescriptorTest {
    private val getter = AccessorDescriptor("open", "public")

    @Test
    fun takesModalityAndVisibilityFromTheGetterAndTheNameFromTheOverriddenProperty() {
        // The setter carries "final" and "private", unlike the getter, so the assertions show
        // which accessor the values are read from.
        val withSetter = JavaPropertyDescriptor(ClassDescriptor(), getter, AccessorDescriptor("final", "private"), OverriddenPropertyDescriptor("price"))
        assertEquals("open", withSetter.modality)
        assertEquals("public", withSetter.visibility)
        assertEquals("price", withSetter.name)
        assertTrue(withSetter.isVar)
        assertFalse(JavaPropertyDescriptor(ClassDescriptor(), getter, null, OverriddenPropertyDescriptor("price")).isVar)
    }
}
