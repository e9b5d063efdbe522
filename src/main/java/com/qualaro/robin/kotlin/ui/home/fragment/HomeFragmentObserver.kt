/*
 * Wraps a function as a LiveData observer, passing each emitted value straight to it.
 */
package com.qualaro.robin.kotlin.ui.home.fragment

import androidx.lifecycle.Observer

class HomeFragmentObserver(private val function: Function1<Any?, Unit?>) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
