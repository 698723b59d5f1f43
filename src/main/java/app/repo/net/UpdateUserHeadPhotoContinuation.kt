/*
 * Uploads the local file at the path, then points the user's head photo at the returned URL and
 * returns that same URL.
 */
package app.repo.net

import com.ixdenix.ags.model.UploadResult
import com.ixdenix.ags.repo.net.model.HeaderInfo
import java.io.File

internal class UpdateUserHeadPhotoContinuation(
    private val filePath: String
) : suspend () -> String {
    override suspend fun invoke(): String {
        val uploadResult: UploadResult =
            AgsNet.service.uploadFile(AgsNet.part("file", File(filePath)))
        val changePhotoPath = HeaderInfo(uploadResult.url)
        // Runs only after the upload succeeds.
        AgsNet.service.updateHeadPhoto(changePhotoPath)
        return uploadResult.url
    }
}
