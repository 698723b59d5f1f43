/*
 * Builds a version/url/content summary: reads the named upgrade file, merges a second file named
 * by note, then picks content for the device language.
 */
package app.repo.net

import java.util.Locale

/**
 * 获取升级信息
 */
internal class UpgradeFetcher(private val fileName: String) : suspend () -> Map<String, Any?> {
    override suspend fun invoke(): Map<String, Any?> {
        val data = LinkedHashMap<String, Any>()
        // fetch the upgrade description file
        val fileUrlPart1 = AgsNet.buildUrl(fileName)
        val map = AgsNet.service.getUpgradeInfo(fileUrlPart1)
        data.putAll(map)
        if (map.containsKey("note")) {
            // the "note" entry points to a further file whose entries are merged in
            val fileUrlPart2 = map["note"] as String
            // Entries from the note file overwrite same-named keys from the first file.
            data.putAll(AgsNet.service.getUpgradeInfo(fileUrlPart2))
        }
        // process language
        val lcZ = Locale.getDefault()
        val language = lcZ.language
        // Only zh reads the bare content key.
        val endFix = when (language) {
            "zh" -> ""
            "th" -> "-th"
            "ja" -> "-ja"
            else -> "-en"
        }
        var key = "content$endFix"
        // A Thai device without content-th falls back to content-en.
        if (!data.containsKey(key)) {
            key = "content-en"
        }
        // Missing keys yield null values.
        return mapOf("version" to data["version"], "url" to data["url"], "content" to data[key])
    }
}
