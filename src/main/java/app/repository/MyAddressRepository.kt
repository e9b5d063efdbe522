/*
 * Provides a factory that checks for a Context and a MyAddressApi and wraps them in a private
 * implementation. The interface itself declares no operations.
 */
package app.repository

import android.content.Context
import app.factory.ServiceFactory
import com.qualaro.robin.kotlin.data.network.MyAddressApi

interface MyAddressRepository {

    companion object Factory : ServiceFactory<MyAddressRepository>() {

        override fun create(vararg args: Any?): MyAddressRepository {
            try {
                val context = args[0]
                if (context !is Context) throw IllegalArgumentException("args[0] must be a Context")
                val myAddressApi = args[1]
                if (myAddressApi !is MyAddressApi) throw IllegalArgumentException("args[1] must be a MyAddressRepository")
                return MyAddressRepositoryImpl(context, myAddressApi)
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }


}

/**
 * Private to this file, so instances come only from Factory.create and callers see just the
 * MyAddressRepository type.
 */
private class MyAddressRepositoryImpl(private val context: Context, private val myAddressApi: MyAddressApi) : MyAddressRepository {
}
