/*
 * Adapts FileUploadApi to FileUploadRepository. Each method returns an unstarted CoroutineTask
 * whose produceResult forwards the captured arguments to the matching api call and awaits the
 * body.
 */
package app.repository

import android.content.Context
import app.payload.AppImageRequest
import com.qualaro.robin.kotlin.data.network.FileUploadApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import okhttp3.ResponseBody

class FileUploadRepositoryImpl(
    private val context: Context,
    private val fileUploadApi: FileUploadApi
) :
    FileUploadRepository {
    override fun uploadFile(fileUploadRequest: AppImageRequest): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(
        ) {
            override suspend fun produceResult(): ResponseBody {
                // Nothing catches here, so any exception thrown by the call or by await() leaves
                // produceResult and passes to CoroutineTask.
                return fileUploadApi.uploadFile(fileUploadRequest).await()
            }
        }
    }

    override fun deleteFile(appID: String, filePath: String): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(
        ) {
            override suspend fun produceResult(): ResponseBody {
                // appID and filePath are passed through unchanged and in that order.
                return fileUploadApi.deleteFile(appID, filePath).await()
            }
        }
    }

}
