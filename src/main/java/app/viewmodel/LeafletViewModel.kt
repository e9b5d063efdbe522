/*
 * Forwards leaflet register and update requests to the repository and reports each outcome through
 * the two callbacks passed in. Both methods check the network first; without it, the repository is
 * not called and the error callback runs at once with a plain Throwable.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.MyApplicationKt
import app.payload.DeviceRegisterRequest
import app.payload.LeafletUpdateRequestBody
import app.repository.LeafletRepository
import com.qualaro.robin.kotlin.data.model.response.LeafletResponse

class LeafletViewModel constructor(private val repository: LeafletRepository) :
    ViewModel() {
    fun registerLeaflet(leafletRegisterRequestBody : DeviceRegisterRequest,
        OnUpdateSuccess: (LeafletResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit) {
       // Offline, the error callback runs on the caller's thread before any request is built.
       if(MyApplicationKt.isNetworkAvailable()){
           repository
               .registerPriceTesting(leafletRegisterRequestBody)
               .subscribe(
               { onErrorReturn.invoke(it) },
               { OnUpdateSuccess.invoke(it) }
           )
       }else{
           onErrorReturn.invoke(Throwable("NO INTERNET CONNECTION"))
       }

    }

    fun updateLeaflet(header:String,url : String, leafletUpdateResponseBody: LeafletUpdateRequestBody,
        OnUpdateSuccess: (LeafletResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository
                .updatePriceTesting(header,url,leafletUpdateResponseBody)
                .subscribe(
                    { onErrorReturn.invoke(it) },
                    { OnUpdateSuccess.invoke(it) }
                )
        } else {
            onErrorReturn.invoke(Throwable("NO INTERNET CONNECTION"))
        }

    }
}
