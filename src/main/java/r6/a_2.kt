package r6

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import retrofit2.CallAdapter

/** The call adapter that lets the Retrofit interfaces return Deferred results. */
class a_2 {
    object a {
        @JvmStatic fun a(): CallAdapter.Factory = CoroutineCallAdapterFactory()
    }
}
