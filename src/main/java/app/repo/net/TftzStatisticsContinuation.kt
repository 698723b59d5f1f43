/*
 * Forwards six filter values to the statistics request and returns its result; the nullable active
 * flag, task number and task id are passed along as given.
 */
package app.repo.net

import com.ixdenix.ags.model.TftzStatic

internal class TftzStatisticsContinuation(
    private val groupId: Long,
    private val isActive: Int?,
    private val sn: String,
    private val taskNumber: Long?,
    private val taskId: Long?,
    private val code: String,
) : suspend () -> TftzStatic {
    override suspend fun invoke(): TftzStatic {
        return AgsNet.service.getTftzStatistics(
            groupId = groupId,
            isActive = isActive,
            sn = sn,
            taskNumber = taskNumber,
            taskId = taskId,
            code = code,
        )
    }
}
