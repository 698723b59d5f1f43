/*
 * Keeps a downloaded list of hashed ids and checks ids against it. initWhiteList takes a
 * "path:key" string and stores the key. In the background, it downloads the list to a temp file,
 * renames that file to fcu.txt, and then loads its lines into whitelist. isWhitelisted hashes
 * id+key and looks for an exact matching line. The key is set before the background read finishes,
 * so lookups made in between check against the empty or previous list.
 */
package app.viewmodel

import android.content.Context
import app.geo.HashUtil
import app.geo.MappedLogWriter
import app.repo.net.AgsNet
import app.util.Downloader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

object WhiteList {

    private var key = ""
    private var whitelist: List<String> = emptyList()

    private fun readFile(file: File) {
        var list = ArrayList<String>()
        try {
            val reader = BufferedReader(FileReader(file))
            // the loop ends with an exception once readLine() returns null
            while (true) {
                var line = reader.readLine()
                line = line.replace("\r\n", "")
                list.add(line)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        whitelist = list
    }

    fun initWhiteList(context: Context, whitelist: String) {
        if (whitelist.isBlank()) return
        // The first item is the server path and the second is the key; any further items are
        // ignored. For example, "lists/a:k1" gives path lists/a and key k1.
        var items = whitelist.split(":")
        if (items.size < 2) return
        key = items[1]
        val folder = context.getExternalFilesDir("fcu")

        GlobalScope.launch(Dispatchers.IO) {
            val big = File(folder, "temp")
            val r = Downloader().download(AgsNet.serverUrl + AgsNet.buildUrl(items[0]), big)
            if (r) {
                big.renameTo(File(folder, "fcu.txt"))
            } else {
                MappedLogWriter.writeLog("cannot download fcu list")
            }
            // The file is read even when the download fails, so a fcu.txt left from an earlier run
            // is still used.
            readFile(File(folder, "fcu.txt"))
        }
    }

    fun isWhitelisted(id: String): Boolean {
        // no key configured means every id is accepted
        if (key == "") return true
        val hash = HashUtil.hash(id + key)
        val sz = whitelist.indexOf(hash)
        return sz >= 0
    }
}
