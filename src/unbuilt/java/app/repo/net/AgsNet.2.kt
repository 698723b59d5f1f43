package app.repo.net

import app.geo.MappedLogWriter
import app.ags.sync.AgsRepository
import com.ixdenix.ags.model.AddTftz
import com.ixdenix.ags.model.DroneDetail
import com.ixdenix.ags.model.DroneList
import com.ixdenix.ags.model.Member
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.Sortie
import com.ixdenix.ags.model.SortiePhoto
import com.ixdenix.ags.model.WorkFlyHistory
import com.ixdenix.ags.repo.net.model.IdentifyInfo
import com.ixdenix.ags.repo.net.model.TransferDroneInfo
import com.ixdenix.ags.repo.net.model.TransferLeaderInfo
import ui.FormatUtils
import java.io.File

object AgsNet {

    suspend fun groupUserList(id: Long, page: Int, pageSize: Int): Page<Member> =
        service.getGroupUserList(id, page, pageSize)

    suspend fun transferDrone(info: TransferDroneInfo) {
        service.transferDrone(info)
    }

    /**
     * Sorties that fail to upload are saved locally with false passed to saveSortie, and the
     * failure is logged with the sortie's id and number.
     */
    suspend fun uploadSortieFallback(sortie: Sortie) {
        AgsRepository.saveSortie(sortie, false)
        MappedLogWriter.writeLog("upload sortie: ${sortie.id}/${sortie.sortie} fail, save local")
    }

    suspend fun getDroneDetail(droneId: String): DroneDetail {
        return service.getDroneDetail(droneId)
    }

    suspend fun getTaskFlyHistory(id: Long, page: Int, pageSize: Int): Page<WorkFlyHistory> {
        return service.getTaskFlyHistory(id, page, pageSize)
    }

    suspend fun idcardIdentify(face: String, emblem: String, hand: String, className: String, idcode: String) {
        // The three images are uploaded one after another, and identifyIdcard runs only once all
        // three URLs are known. If any upload throws, no identify request is made.
        val faceResult = service.uploadFile(createFilePart("file", File(face)))
        val emblemResult = service.uploadFile(createFilePart("file", File(emblem)))
        val handResult = service.uploadFile(createFilePart("file", File(hand)))
        val info =
            IdentifyInfo(className, idcode, faceResult.url, emblemResult.url, handResult.url)
        service.identifyIdcard(info)
    }

    suspend fun transferLeader(info: TransferLeaderInfo) {
        service.transferLeader(info)
    }

    /**
     * The photo's path must point to a readable file; it is sent as the multipart part named
     * "file".
     */
    suspend fun uploadSortiePhoto(photo: SortiePhoto) {
        val file = File(photo.path)
        val droneId = createTextBody("form-data", photo.droneId)
        val timestamp = createTextBody("form-data", photo.timestamp.toString())
        // Coordinates are sent as text with 7 decimals, and lng is passed before lat in the
        // service call.
        val lat = createTextBody("form-data", FormatUtils.format(photo.lat, 7))
        val lng = createTextBody("form-data", FormatUtils.format(photo.lng, 7))
        val part = createFilePart("file", file, "multipart/form-data")
        service.uploadSortiePhoto(droneId, timestamp, lng, lat, part)
    }

    suspend fun activeQxDevice(id: String) {
        service.activeQxDevice(id)
    }

    suspend fun changeTftz(tftz: AddTftz) {
        // tftzId is non-null-asserted, so a tftz without an id throws a NullPointerException
        // before any request is sent.
        val id = tftz.tftzId!!
        service.changeTftz(id, tftz)
    }

    suspend fun getDroneList(page: Int, pageSize: Int, keyword: String): DroneList {
        return service.getDroneList(page, pageSize, keyword)
    }
}
