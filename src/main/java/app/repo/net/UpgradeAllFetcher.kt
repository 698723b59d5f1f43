/*
 * Fetches the named file's map, then the all-firm.txt data, in sequence.
 */
package app.repo.net

/**
 * 获取升级信息
 */
internal class UpgradeAllFetcher(private val fileName: String) : suspend () -> List<Map<String, Any>> {
    override suspend fun invoke(): List<Map<String, Any>> {
        val map = AgsNet.getMapData(fileName)
        val fileUrlPart2 = AgsNet.buildUrl("all-firm.txt")
        val listMap = AgsNet.service.getFirmList(fileUrlPart2)
        // Index 0 holds the file map, index 1 the firm data.
        return listOf(map, listMap)
    }
}
