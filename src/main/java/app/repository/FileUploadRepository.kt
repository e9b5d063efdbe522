/*
 * Declares file upload and delete operations, each returning a CoroutineTask of a raw
 * ResponseBody. A companion factory builds FileUploadRepositoryImpl from a Context and a
 * FileUploadApi passed positionally.
 */
package app.repository

import android.content.Context
import app.payload.AppImageRequest
import com.qualaro.robin.kotlin.data.network.FileUploadApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.factory.ServiceFactory
import okhttp3.ResponseBody

interface FileUploadRepository {

    companion object FileUploadRepositoryFactory : ServiceFactory<FileUploadRepository>() {

        override fun create(vararg args: Any?): FileUploadRepository {
            try {
                // The as? casts turn a wrong type or a null into an IllegalArgumentException,
                // which the catch below rewraps as a RuntimeException.
                val context = args[0] as? Context ?: throw IllegalArgumentException("args[0] must be a Context")
                val api = args[1] as? FileUploadApi ?: throw IllegalArgumentException("args[1] must be a FileUploadRepository")
                return FileUploadRepositoryImpl(context, api)
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun uploadFile(fileUploadRequest: AppImageRequest) : CoroutineTask<ResponseBody>
    fun deleteFile(appID : String, filePath: String) : CoroutineTask<ResponseBody>

}
