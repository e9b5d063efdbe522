// Stand-in for the unserved androidx.databinding runtime: only the members the app calls.
package androidx.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * Here layoutId is ignored and T's static inflate is called instead, whereas the real
 * DataBindingUtil inflates the layout of layoutId and binds it through its generated mapper.
 */
object DataBindingUtil {
    /** Inflates the binding class the caller names, through that class's own inflate (its layout is [layoutId]). */
    inline fun <reified T : ViewBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T =
        T::class.java.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            .invoke(null, inflater, parent, attachToParent) as T
}
