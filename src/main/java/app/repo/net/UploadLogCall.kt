/*
 * Uploads a drone log file as multipart data, then saves a log record that uses the URL the upload
 * returns.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.DroneLog
import java.io.File

internal class UploadLogCall(
    val file: File,
    val fileId: Long,
    val fileName: String
) : suspend () -> Unit {

    override suspend fun invoke() {
        // This local shadows the file property, and the upload must come first because its URL
        // goes into the record, so a failed upload means no save.
        val file = AgsNet.toMultipartBody("file", file, "application/octet-stream")
        val urlPojo = AgsNet.service.uploadLog(file = file)
        val obj = DroneLog(fileId, urlPojo.url, fileName)
        AgsNet.service.saveDroneLog(obj = obj)
    }
}
