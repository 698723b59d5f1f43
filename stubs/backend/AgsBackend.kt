package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

/**
 * Replacement for the company backend (stand-in, not the real server): a small HTTP server on
 * loopback that serves the paths of app.repo.net.AgsService from an in-memory store. Accounts with
 * checked passwords and tokens, SMS codes issued and checked, employees, teams and members, tasks
 * with their blocks, teams and monitoring accounts, blocks, plans, works, sorties and the statistics
 * computed from them, drones (lock, rename, transfer, RTK account), orders, tftz projects and their
 * reports, bulletins, ground heights, regions, crops and work types, upgrade and uploaded files.
 * Wrong input answers an HTTP error with an ErrorResult body {message, status}.
 * Start: AgsBackend.start(port) (0 picks a free port), or `main` with the port as argument.
 */
class AgsBackend private constructor(private val server: HttpServer) {
    private class Fail(val code: Int, override val message: String, val status: Int = code) : Exception(message)
    private class Call(val method: String, val path: List<String>, val query: Map<String, String>,
                       val body: JsonElement?, val parts: Map<String, ByteArray>, val user: JsonObject?)

    private val gson = Gson()
    private val ids = AtomicLong(1000)
    private val users = mutableListOf<JsonObject>()
    private val codes = mutableMapOf<String, String>()
    private val checked = mutableSetOf<String>()
    private val groups = mutableListOf<JsonObject>()
    private val tasks = mutableListOf<JsonObject>()
    private val blocks = mutableListOf<JsonObject>()
    private val plans = mutableListOf<JsonObject>()
    private val sorties = mutableListOf<JsonObject>()
    private val orders = mutableListOf<JsonObject>()
    private val files = mutableMapOf<String, ByteArray>()
    private val published = mutableMapOf<String, ByteArray>()
    private val drones = mutableListOf<JsonObject>()
    private val works = mutableListOf<JsonObject>()
    private val tftzs = mutableListOf<JsonObject>()
    private val notices = mutableListOf<JsonObject>()
    private val warnings = mutableListOf<JsonObject>()
    private val read = mutableSetOf<String>()
    private val graphTokens = mutableSetOf<String>()
    private val rtkPaid = mutableSetOf<String>()

    val port: Int get() = server.address.port

    /** The RTK rental of a drone paid (a year, used by the next activation); only a test calls it. */
    @Synchronized
    fun grantRtk(droneId: String) { rtkPaid.add(droneId) }

    /** The company's review approves the identification the user sent; only a test calls it. */
    @Synchronized
    fun approveIdentity(phone: String) {
        val user = userBy(phone)
        val identity = user.getAsJsonObject("identity") ?: throw Fail(400, "no identification sent")
        user.addProperty("personStatus", 1)
        user.addProperty("userName", identity.str("contactName"))
    }

    /** The account of the user with this phone registered as a company (team type 1): the company's record. */
    @Synchronized
    fun registerCompany(phone: String, creditCode: String, county: Long, address: String) {
        val account = userBy(phone).long("accountId")
        users.filter { it.long("accountId") == account }.forEach { it.addProperty("teamType", 1) }
        users.first { it.long("userId") == account }.add("company", obj("creditCode" to creditCode, "region" to county, "contactAddress" to address))
    }

    /** The last SMS code sent to a phone for an action: what the phone would receive. */
    @Synchronized
    fun smsCode(phone: String, action: Int): String? = codes["$phone/$action"]

    /** An order posted by a farmer: it shows in the order lists near its place. */
    @Synchronized
    fun postOrder(name: String, lng: Double, lat: Double, unitPrice: Double, area: Double, startTime: Long, selectType: Int): Long {
        val id = ids.incrementAndGet()
        orders.add(obj("orderId" to id, "orderName" to name, "address" to "", "lng" to lng, "lat" to lat,
            "unitPrice" to unitPrice, "estimateArea" to area, "startTime" to startTime, "workDays" to 1,
            "cropNameList" to JsonArray(), "isPair" to false, "taskId" to 0, "selectType" to selectType,
            "alreadyOrder" to false, "isCancel" to false, "workTypeNames" to JsonArray(), "contactUserList" to JsonArray()))
        return id
    }

    /** The farmer pairs a taken order with the task its taker does it under. */
    fun pairOrder(orderId: Long, taskId: Long) = order(orderId).let { it.addProperty("isPair", true); it.addProperty("taskId", taskId) }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        var code = 200
        val out = try {
            synchronized(this) {
                val uri = ex.requestURI
                // a repeated parameter (an array) is joined with commas
                val query = (uri.rawQuery ?: "").split("&").filter { it.contains("=") }
                    .groupBy({ it.substringBefore("=") }, { URLDecoder.decode(it.substringAfter("="), "UTF-8") })
                    .mapValues { it.value.joinToString(",") }
                val bytes = ex.requestBody.readBytes()
                val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
                val body = if (bytes.isNotEmpty() && type.startsWith("application/json")) JsonParser.parseString(String(bytes)) else null
                val parts = if (type.startsWith("multipart")) multipart(bytes, type.substringAfter("boundary=")) else emptyMap()
                val token = ex.requestHeaders.getFirst("Authorization")
                val user = users.find { token != null && it.str("token") == token }
                route(Call(ex.requestMethod, uri.path.trim('/').split("/"), query, body, parts, user))
            }
        } catch (f: Fail) {
            code = f.code
            obj("message" to f.message, "status" to f.status)
        } catch (e: Exception) {
            code = 400
            obj("message" to "bad request: $e", "status" to 400)
        }
        ex.responseHeaders.add("Content-Type", if (out is ByteArray) "application/octet-stream" else "application/json")
        val data = if (out is ByteArray) out else if (out == Unit) ByteArray(0) else gson.toJson(out).toByteArray()
        ex.sendResponseHeaders(code, if (data.isEmpty()) -1 else data.size.toLong())
        if (data.isNotEmpty()) ex.responseBody.use { it.write(data) }
        ex.close()
    }

    private fun route(c: Call): Any {
        val p = c.path
        val key = p.joinToString("/") { if (it.all(Char::isDigit) && it.isNotEmpty()) "#" else it }
        if (p[0] == "upgrade" || p[0] == "files")
            return (if (p[0] == "upgrade") published else files)[p.drop(1).joinToString("/")] ?: throw Fail(404, "no such file")
        return when (key) {
            "sms/code", "sms/code/phone" -> sendCode(c.q("phone"), c.q("action").toInt())
            "sms/check" -> check(c.q("phone"), c.q("action").toInt(), c.q("code"))
            "sms/check/phone" -> check(me(c).str("phone"), c.q("action").toInt(), c.q("code"))
            "user/register" -> register(c.b())
            "user/login" -> login(c.b())
            "user/login/sms" -> loginSms(c.b())
            "user/token/refresh" -> refresh(c.b())
            "user/password/reset" -> resetPassword(c.b())
            "region/list" -> provinces()
            "region/countries" -> countries.map { area(it) }
            "species/list" -> page(crops.map { obj("cropId" to it.substringBefore(" ").toInt(), "cropName" to it.substringAfter(" ")) }, c)
            ".mcfly.com.cn" -> obj("code" to 0, "message" to "ok", "data" to obj("features" to graph(c.q("coords"), c.q("token"))))
            "worktype/list" -> workTypes.map { obj("workTypeId" to it.substringBefore(" ").toInt(), "workTypeName" to it.substringAfter(" ")) }
            else -> authed(c, key)
        }
    }

    private fun authed(c: Call, key: String): Any {
        val me = me(c)
        val p = c.path
        val id = p.firstOrNull { it.all(Char::isDigit) && it.isNotEmpty() }?.toLong() ?: 0L
        return when (key) {
            "user/password" -> changePassword(me, c.b())
            "user/phone" -> { consume(c.q("phone"), 7, c.q("code")); me.addProperty("phone", c.q("phone")); me.addProperty("concatPhone", c.q("phone")); Unit }
            "user/head" -> { me.addProperty("userHeadUrl", c.b().str("userHeadUrl")); Unit }
            "user/identify" -> identify(me, c.b())
            ".mcfly.com.cn/token" -> obj("access_token" to key().also { graphTokens.add(it) })
            "user/concat" -> { me.addProperty("concatPhone", c.b().str("concatPhone")); Unit }
            "user/company" -> company(me)
            "user/delete", "user/delete/#" -> deleteUser(me, if (id != 0L) id else c.q("userId").toLong())
            "file" -> obj("url" to "http://127.0.0.1:$port/files/${store(c.parts["file"] ?: throw Fail(400, "file required"))}")
            "employee/add" -> addEmployee(me, c.b())
            "employee/list" -> page(users.filter { it.long("accountId") == me.long("accountId") }.map { obj("auth" to it.str("userAuth"),
                "userId" to it.long("userId").toString(), "userName" to it.str("userName"), "userPhone" to it.str("phone"),
                "userStatus" to enabled(it), "userType" to it.long("userType"), "userHeadUrl" to it.str("userHeadUrl")) }, c)
            "employee/detail" -> employee(me, c.q("loginName")).let { obj("userId" to it.long("userId").toString(), "userName" to it.str("userName"),
                "userPhone" to it.str("phone"), "isEnable" to enabled(it), "userHeadUrl" to it.str("userHeadUrl"), "userType" to it.long("userType"),
                "dataAuth" to (it.get("dataAuth")?.asLong ?: 1L)) }
            "employee/update" -> updateEmployee(me, c.b())
            "employee/select" -> operators(me, c.query["name"] ?: "").map { obj("userId" to it.long("userId"), "username" to it.str("userName")) }
            "user/statistic" -> userStatistic(me.long("userId"))
            "user/statistic/#" -> userStatistic(id)
            "group/list" -> page(groups.filter { inGroup(it, me) || it.long("accountId") == me.long("accountId") }.map { team(it, me) }, c)
            "group/#" -> team(group(id), me).also { t -> group(id).let { g -> t.addProperty("userCount", members(g).size)
                t.addProperty("taskCount", tasks.count { k -> k.arr("groupIds").any { it.asLong == id } }); t.addProperty("sprayArea", teamSorties(g, c).sumOf { it.dbl("area") }) } }
            "group/#/members" -> page(members(group(id)).map { member(it, group(id)) }, c)
            "group/#/addable" -> page(users.filter { it.long("accountId") == me.long("accountId") && it !in members(group(id)) }
                .map { obj("userId" to it.long("userId").toString(), "username" to it.str("userName"), "userHeadUrl" to it.str("userHeadUrl"), "isSelected" to false) }, c)
            "group/create" -> createGroup(me, c.b().str("groupName"))
            "group/name" -> { leaderOnly(group(c.b().long("groupId")), me).addProperty("groupName", c.b().str("groupName")); Unit }
            "group/#/delete" -> { groups.remove(leaderOnly(group(id), me)); Unit }
            "group/members/add" -> addMembers(leaderOnly(group(c.b().long("groupId")), me), c.b().str("userIds"))
            "group/members/delete" -> { memberIds(leaderOnly(group(c.q("groupId").toLong()), me)).remove(c.q("userId").toLong().let { JsonParser.parseString(it.toString()) }); Unit }
            "group/#/leave" -> { memberIds(group(id)).remove(JsonParser.parseString(me.long("userId").toString())); Unit }
            "group/leader" -> { leaderOnly(group(c.b().long("groupId")), me).addProperty("leaderUserId", c.b().long("leaderUserId")); Unit }
            "group/select" -> teams(c.q("name")).map { obj("groupId" to it.long("groupId"), "groupName" to it.str("groupName")) }
            "group/#/report" -> page(teamSorties(group(id), c).map { sortieItem(it).also { r -> r.addProperty("userId", it.long("userId")) } }, c)
            "group/#/static" -> statics(teamSorties(group(id), c))
            "group/#/user/report" -> page(teamSorties(group(id), c).filter { it.long("userId") == c.q("userId").toLong() }.map { sortieItem(it) }, c)
            "group/#/user/static" -> statics(teamSorties(group(id), c).filter { it.long("userId") == c.q("userId").toLong() })
            "task/list" -> page(tasks.filter { t -> t.long("accountId") == me.long("accountId") || t.arr("accountUserIds").any { it.asLong == me.long("userId") } }
                .map { taskList(it) }, c)
            "task/#" -> taskDetail(task(id))
            "task/#/brief" -> taskList(task(id))
            "task/add" -> addTask(me, c.b())
            "task/update" -> updateTask(c.b())
            "task/#/groups" -> obj("taskId" to id, "groups" to JsonArray().also { a -> task(id).arr("groupIds").forEach { g -> a.add(obj("groupId" to g.asLong, "groupName" to group(g.asLong).str("groupName"))) } })
            "task/groups/add" -> bind(task(c.b().long("taskId")).arr("groupIds"), c.b().arr("groups").map { group(it.asJsonObject.long("groupId")).long("groupId") }, true)
            "task/groups/remove" -> bind(task(c.b().long("taskId")).arr("groupIds"), c.b().arr("groups").map { it.asJsonObject.long("groupId") }, false)
            "task/#/blocks" -> obj("taskId" to id, "blocks" to JsonArray().also { a -> task(id).arr("blockIds").forEach { a.add(block(it.asLong)) } })
            "task/blocks/add" -> bind(task(c.b().long("taskId")).arr("blockIds"), c.b().arr("blocks").map { block(it.asJsonObject.long("blockId")).long("blockId") }, true)
            "task/blocks/remove" -> bind(task(c.b().long("taskId")).arr("blockIds"), c.b().arr("blocks").map { it.asJsonObject.long("blockId") }, false)
            "block/list" -> page(blocks.filter { it.long("accountId") == me.long("accountId") && (c.query["name"].isNullOrEmpty() || it.str("blockName").contains(c.q("name"))) }.sortedByDescending { it.long("blockId") }, c)
            "block/upload" -> c.body!!.asJsonArray.map { uploadBlock(me, it.asJsonObject) }
            "block/#" -> block(id)
            "block/update" -> { val b = block(c.b().long("blockId")); c.b().entrySet().forEach { (k, v) -> b.add(k, v) }; b.addProperty("updateTime", System.currentTimeMillis()); Unit }
            "block/delete" -> deleteBlocks(c.q("ids").split(",").map { it.toLong() }, false)
            "block/#/delete" -> deleteBlocks(listOf(id), true)
            "block/share" -> shareBlocks(c.q("ids"), c.b())
            "plan/upload" -> c.b().deepCopy().also { it.addProperty("planId", ids.incrementAndGet()); plans.add(it) }
            "plan/#" -> plans.find { it.long("planId") == id } ?: throw Fail(404, "no such plan")
            "sortie/upload" -> uploadSortie(me, c.b())
            "sortie/mine" -> page(sorties.filter { it.long("userId") == me.long("userId") && inTime(it, c) }.map { sortieItem(it) }, c)
            "sortie/mine/static" -> statics(sorties.filter { it.long("userId") == me.long("userId") && inTime(it, c) })
            "task/#/history" -> page(sorties.filter { it.long("blockId") in task(id).arr("blockIds").map { b -> b.asLong } }.map { flight(it) }, c)
            "task/#/accounts" -> obj("taskId" to id, "users" to task(id).arr("accountUserIds").mapNotNull { u -> users.find { it.long("userId") == u.asLong } }
                .map { obj("userId" to it.long("userId"), "userName" to it.str("userName"), "userphone" to it.str("phone")) })
            "task/accounts/add", "task/accounts/delete" -> bind(task(c.b().long("taskId")).arr("accountUserIds"), c.b().arr("users").map { it.asJsonObject }
                .map { u -> (users.find { u.long("userId") != 0L && it.long("userId") == u.long("userId") || it.str("phone") == u.str("userphone") }
                    ?: throw Fail(400, "no such user: ${u.str("userphone")}")).long("userId") }, key.endsWith("add"))
            "task/#/works" -> { task(id); c.q("workIds").split(",").forEach { work(it.trim().toLong()).addProperty("taskId", id) }; Unit }
            "work/list" -> page(workList(me, c), c)
            "work/#" -> blockWork(work(id))
            "work/#/history" -> page(workSorties(work(id)).map { flight(it) }, c)
            "block/nearby" -> nearbyBlocks(me, c)
            "sortie/list" -> page(droneHistory(me, c).map { sortieItem(it) }, c)
            "sortie/list/static" -> statics(droneHistory(me, c))
            "sortie/detail" -> flyDetail(sortieOf(c.q("droneId"), c.q("sortie").toLong()))
            "sortie/locus" -> obj("sortie" to locus(sortieOf(c.q("droneId"), c.q("sortie").toLong())))
            "sortie/info" -> records(c.q("ids")).map { sortieInfo(it) }
            "sortie/brief" -> records(c.q("ids")).map { s -> obj("sortieId" to s.long("sortie"), "droneId" to s.str("id"),
                "droneInfos" to nodes(s).map { obj("lng" to num(it, 2), "lat" to num(it, 1), "height" to it.getOrNull(4)?.toDoubleOrNull()) }) }
            "dsm" -> groundHeights(c.body?.asJsonArray ?: throw Fail(400, "points required"))
            "drone/list" -> droneList(me, c)
            "drone/detail" -> droneDetail(drone(c.q("droneId")), me)
            "drone/lock" -> if (c.method == "GET") droneDetail(drone(c.q("droneId")), me) else lock(me, c.b())
            "drone/status" -> c.q("droneId").split(",").map { droneStatus(it.trim()) }
            "drone/name" -> { owned(drone(c.b().str("droneId")), me).addProperty("droneName", c.b().str("droneName").ifBlank { throw Fail(400, "name required") }); Unit }
            "drone/zzname" -> { owned(drone(c.q("deviceCode")), me).addProperty("zzDroneNum", c.b().str("zzDroneNum")); Unit }
            "drone/transfer" -> transfer(me, c.b())
            "drone/state" -> { val d = seen(c.b().str("droneId"), me); c.b().entrySet().forEach { (k, v) -> if (k != "droneId") d.add(k, v) }; d.addProperty("stateTime", now()); Unit }
            "drone/qx/trace" -> qx(visible(drone(c.q("droneId")), me))
            "drone/qx/active" -> { activate(owned(seen(c.q("droneId"), me), me)); Unit }
            "drone/qx" -> drones.filter { it.long("yyAccountId") == me.long("accountId") && qxActive(it) }.maxByOrNull { qx(it).long("expired") }?.let { qx(it) }
                ?: throw Fail(404, "no active RTK account")
            "drone/log" -> { seen(c.b().str("droneId"), me).arr("logs").add(c.b()); Unit }
            "sortie/photo" -> photo(me, c)
            "tftz/list" -> page(tftzs.filter { t -> t.long("accountId") == me.long("accountId") ||
                tftzDrones(t).any { drones.find { d -> d.str("droneId") == it.str("droneId") }?.long("yyAccountId") == me.long("accountId") } }.map { tftzList(it) }, c)
            "tftz/add" -> saveTftz(me, c.b(), null)
            "tftz/#" -> saveTftz(me, c.b(), tftz(id))
            "tftz/#/drones" -> if (c.method == "GET") page(tftzDrones(tftz(id)).map { tftzDrone(tftz(id), it) }, c) else addTftzDrones(me, tftz(id), c.b())
            "tftz/#/drones/delete" -> removeTftzDrones(me, tftz(id), c.q("codes"))
            "tftz/#/drones/confirm" -> { entry(tftz(id), c.q("droneId")).also { owned(drone(it.str("droneId")), me) }.addProperty("sure", true); Unit }
            "tftz/#/drones/date" -> { projectOnly(tftz(id), me); dates(entry(tftz(id), c.q("droneId")), c.b()); Unit }
            "tftz/#/report/accounts" -> owners(tftz(id)).map { obj("accountId" to it, "accountName" to accountName(it)) }
            "tftz/#/report/drones" -> owners(tftz(id)).map { a -> obj("yyAccountId" to a, "yyAccountName" to accountName(a), "drones" to tftzDrones(tftz(id))
                .map { drone(it.str("droneId")) }.filter { it.long("yyAccountId") == a }.map { obj("droneId" to it.str("droneId"), "droneName" to it.str("droneName")) }) }
            "tftz/#/sorties" -> tftzDrones(tftz(id)).flatMap { entrySorties(it) }.map { obj("id" to it.long("sortieRecordId"), "droneId" to it.str("id"),
                "sortieId" to it.long("sortie"), "startTime" to begin(it), "endTime" to end(it), "sprayRange" to it.dbl("area"), "userId" to it.long("userId")) }
            "tftz/#/statistics" -> tftzStatistics(tftz(id), c)
            "tftz/#/chart" -> tftzChart(tftz(id), c)
            "bulletin/list" -> page(notices.sortedByDescending { it.long("bulletinId") }.map { n -> n.deepCopy().also {
                it.addProperty("isRead", isRead(me, 2, n.long("bulletinId"))) } }, c)
            "bulletin/warnings" -> page(warningsOf(me).map { w -> w.deepCopy().also { it.addProperty("isRead", if (isRead(me, 1, w.long("oddBulletinId"))) 1 else 0) } }, c)
            "bulletin/state" -> obj("count1" to warningsOf(me).count { !isRead(me, 1, it.long("oddBulletinId")) },
                "count2" to notices.count { !isRead(me, 2, it.long("bulletinId")) })
            "bulletin/read" -> markRead(me, c.q("msgType").toInt())
            "order/list" -> page(orderList(c), c)
            "order/#" -> order(id).deepCopy().also { o -> tasks.find { it.long("taskId") == o.long("taskId") }?.let { o.add("taskDetail", taskDetail(it)) } }
            "order/#/assign" -> { order(id).addProperty("alreadyOrder", true); Unit }
            "order/#/cancel" -> { order(id).addProperty("isCancel", true); Unit }
            "pay/order" -> throw Fail(402, "payment is not available", 402)
            else -> throw Fail(404, "not served: ${p.joinToString("/")}")
        }
    }

    // ---- accounts ----

    private fun sendCode(phone: String, action: Int): Unit {
        if (phone.isBlank()) throw Fail(400, "phone required")
        codes["$phone/$action"] = Random.nextInt(1000, 10000).toString()
        return Unit
    }

    private fun check(phone: String, action: Int, code: String): Unit {
        if (codes["$phone/$action"] != code) throw Fail(400, "wrong verification code")
        checked.add("$phone/$action")
        return Unit
    }

    /** A code must have been checked, or be given now; it is used up. */
    private fun consume(phone: String, action: Int, code: String?) {
        if ("$phone/$action" !in checked) check(phone, action, code ?: "")
        checked.remove("$phone/$action"); codes.remove("$phone/$action")
    }

    private fun register(b: JsonObject): Any {
        val login = b.str("phoneNum").ifEmpty { b.str("email") }
        if (login.isEmpty() || b.str("password").length < 6) throw Fail(400, "phone and a password of 6 or more characters required")
        if (users.any { it.str("phone") == login }) throw Fail(400, "account already registered")
        consume(login, 2, b.str("verifyCode"))
        val userId = ids.incrementAndGet()
        val user = obj("userId" to userId, "accountId" to userId, "phone" to login, "password" to b.str("password"),
            "userName" to b.str("contactName"), "concatPhone" to b.str("phoneNum").ifEmpty { null }, "email" to b.str("email").ifEmpty { null },
            "userType" to 1, "accountType" to 1, "hasPwd" to 1, "personStatus" to 0, "userHeadUrl" to "", "userAuth" to "ALL",
            "isServiceProvider" to true, "hasEployeePermission" to true, "hasUserManagePermission" to true, "hasOrderPermission" to true)
        users.add(user)
        return session(user)
    }

    /** Kept as sent and checked (a name, an 18-character ID number with its check digit, three uploaded photos); it waits for review. */
    private fun identify(me: JsonObject, b: JsonObject): Unit {
        val id = b.str("idcardNum").uppercase()
        if (b.str("contactName").isBlank()) throw Fail(400, "name required")
        if (!Regex("\\d{17}[\\dX]").matches(id) || "10X98765432"[id.take(17).mapIndexed { i, ch -> (ch - '0') * ((1 shl (17 - i)) % 11) }.sum() % 11] != id[17])
            throw Fail(400, "invalid ID number")
        for (pic in listOf("idcardFrontPic", "idcardReversePic", "idcardWithPerson"))
            if (b.str(pic).substringAfter("/files/", "") !in files) throw Fail(400, "$pic required")
        me.add("identity", b)
        me.addProperty("personStatus", 2)
        return Unit
    }

    private fun company(me: JsonObject): JsonObject {
        val company = users.find { it.long("userId") == me.long("accountId") }?.getAsJsonObject("company") ?: throw Fail(404, "not a company account")
        val names = regionNames(company.long("region")) + listOf("", "", "")
        return obj("creditCode" to company.str("creditCode"), "province" to names[0], "city" to names[1], "county" to names[2],
            "contactAddress" to company.str("contactAddress"), "accountName" to accountName(me.long("accountId")))
    }

    private fun userBy(phone: String) = users.find { it.str("phone") == phone } ?: throw Fail(400, "account not registered")

    private fun login(b: JsonObject): Any {
        val user = userBy(b.str("phoneNum"))
        if (enabled(user) == 2L) throw Fail(403, "account disabled")
        if (user.str("password").isEmpty() || user.str("password") != b.str("password")) throw Fail(400, "wrong phone or password")
        return session(user)
    }

    private fun loginSms(b: JsonObject): Any {
        val user = userBy(b.str("phoneNum"))
        if (enabled(user) == 2L) throw Fail(403, "account disabled")
        consume(b.str("phoneNum"), 1, b.str("verifyCode"))
        return session(user)
    }

    private fun refresh(b: JsonObject): Any =
        session(users.find { it.str("refreshToken") == b.str("refreshToken") && b.str("refreshToken").isNotEmpty() } ?: throw Fail(401, "login expired"))

    private fun session(user: JsonObject): JsonObject {
        user.addProperty("token", UUID.randomUUID().toString())
        user.addProperty("refreshToken", UUID.randomUUID().toString())
        return user.deepCopy().also { it.remove("password"); it.remove("phone") }
    }

    private fun me(c: Call) = c.user ?: throw Fail(401, "login expired")

    private fun changePassword(me: JsonObject, b: JsonObject): Unit {
        if (me.str("password").isNotEmpty() && me.str("password") != b.str("oldPassword")) throw Fail(400, "wrong old password")
        if (b.str("newPassword").length < 6) throw Fail(400, "password of 6 or more characters required")
        me.addProperty("password", b.str("newPassword")); me.addProperty("hasPwd", 1)
        return Unit
    }

    private fun resetPassword(b: JsonObject): Unit {
        val user = userBy(b.str("phoneNum"))
        consume(b.str("phoneNum"), 3, null)
        user.addProperty("password", b.str("password")); user.addProperty("hasPwd", 1)
        return Unit
    }

    /** An employee of the caller's account; it logs in by SMS until it sets a password. */
    private fun addEmployee(me: JsonObject, b: JsonObject): Unit {
        if (b.str("userPhone").isBlank()) throw Fail(400, "phone required")
        if (users.any { it.str("phone") == b.str("userPhone") }) throw Fail(400, "account already registered")
        users.add(obj("userId" to ids.incrementAndGet(), "accountId" to me.long("accountId"), "phone" to b.str("userPhone"),
            "password" to "", "userName" to b.str("userName"), "concatPhone" to b.str("userPhone"), "userType" to b.long("userType"),
            "accountType" to 1, "hasPwd" to 0, "personStatus" to 0, "userHeadUrl" to "", "userAuth" to "", "isEnable" to b.long("isEnable"),
            "dataAuth" to b.long("dataAuth")))
        return Unit
    }

    /** 1 enabled, 2 disabled (a disabled user cannot log in). */
    private fun enabled(u: JsonObject) = if (u.long("isEnable") == 2L) 2L else 1L

    private fun employee(me: JsonObject, key: String) = users.find { it.long("accountId") == me.long("accountId") &&
        (it.long("userId").toString() == key || it.str("phone") == key) } ?: throw Fail(404, "no such employee")

    private fun updateEmployee(me: JsonObject, b: JsonObject): Unit {
        val u = employee(me, b.str("userId"))
        if (users.any { it !== u && it.str("phone") == b.str("userPhone") }) throw Fail(400, "account already registered")
        if (b.str("userName").isBlank() || b.str("userPhone").isBlank()) throw Fail(400, "name and phone required")
        u.addProperty("userName", b.str("userName")); u.addProperty("phone", b.str("userPhone")); u.addProperty("concatPhone", b.str("userPhone"))
        listOf("isEnable", "userType", "dataAuth").forEach { u.addProperty(it, b.long(it)) }
        b.str("password").takeIf { it.isNotEmpty() }?.let { u.addProperty("password", it); u.addProperty("hasPwd", 1) }
        return Unit
    }

    /** The user leaves: an employee of the caller's account, or the caller. */
    private fun deleteUser(me: JsonObject, userId: Long): Unit {
        val u = employee(me, userId.toString())
        users.remove(u)
        groups.forEach { memberIds(it).remove(JsonParser.parseString(userId.toString())) }
        return Unit
    }

    // ---- teams ----

    private fun group(id: Long) = groups.find { it.long("groupId") == id } ?: throw Fail(404, "no such team")
    private fun memberIds(g: JsonObject) = g.arr("memberIds")
    private fun members(g: JsonObject) = memberIds(g).mapNotNull { m -> users.find { it.long("userId") == m.asLong } }
    private fun inGroup(g: JsonObject, me: JsonObject) = memberIds(g).any { it.asLong == me.long("userId") }
    private fun leaderOnly(g: JsonObject, me: JsonObject): JsonObject {
        if (g.long("leaderUserId") != me.long("userId")) throw Fail(403, "only the team leader may do this")
        return g
    }

    private fun createGroup(me: JsonObject, name: String): Unit {
        if (name.isBlank()) throw Fail(400, "team name required")
        if (groups.any { it.long("accountId") == me.long("accountId") && it.str("groupName") == name }) throw Fail(400, "team name already used")
        groups.add(obj("groupId" to ids.incrementAndGet(), "groupName" to name, "accountId" to me.long("accountId"),
            "leaderUserId" to me.long("userId"), "createTime" to System.currentTimeMillis(),
            "memberIds" to JsonArray().also { it.add(me.long("userId")) }))
        return Unit
    }

    private fun addMembers(g: JsonObject, userIds: String): Unit {
        for (id in userIds.split(",").filter { it.isNotBlank() }.map { it.trim().toLong() }) {
            val user = users.find { it.long("userId") == id } ?: throw Fail(400, "no such user: $id")
            if (user.long("accountId") != g.long("accountId")) throw Fail(400, "user $id is not an employee of this account")
            if (memberIds(g).none { it.asLong == id }) memberIds(g).add(id)
        }
        return Unit
    }

    private fun team(g: JsonObject, me: JsonObject) = obj("groupId" to g.long("groupId"), "groupName" to g.str("groupName"),
        "accountId" to g.long("accountId"), "leaderUserId" to g.long("leaderUserId"), "createTime" to g.long("createTime"),
        "current" to false, "inGroup" to inGroup(g, me), "hasAuth" to (g.long("leaderUserId") == me.long("userId")))

    private fun member(u: JsonObject, g: JsonObject) = obj("userId" to u.long("userId"), "username" to u.str("userName"),
        "userphone" to (u.get("concatPhone")?.takeIf { !it.isJsonNull }?.asString ?: ""), "userHeadUrl" to u.str("userHeadUrl"),
        "addToGroupTime" to g.long("createTime"))

    // ---- tasks ----

    private fun task(id: Long) = tasks.find { it.long("taskId") == id } ?: throw Fail(404, "no such task")

    private fun addTask(me: JsonObject, b: JsonObject): Unit {
        if (b.str("taskName").isBlank()) throw Fail(400, "task name required")
        val t = b.deepCopy()
        t.addProperty("taskId", ids.incrementAndGet()); t.addProperty("accountId", me.long("accountId"))
        t.addProperty("userName", me.str("userName")); t.add("groupIds", JsonArray()); t.add("blockIds", JsonArray())
        t.addProperty("isComplete", false)
        tasks.add(t)
        bind(t.arr("blockIds"), b.str("blockIds").split(",").filter { it.isNotBlank() }.map { block(it.trim().toLong()).long("blockId") }, true)
        return Unit
    }

    private fun updateTask(b: JsonObject): Unit {
        val t = task(b.long("taskId"))
        b.entrySet().filter { !it.value.isJsonNull && it.key != "blockIds" }.forEach { (k, v) -> t.add(k, v) }
        return Unit
    }

    private fun bind(list: JsonArray, idsToChange: List<Long>, add: Boolean): Unit {
        for (id in idsToChange) {
            val has = list.any { it.asLong == id }
            if (add && !has) list.add(id)
            if (!add) list.remove(JsonParser.parseString(id.toString()))
        }
        return Unit
    }

    private fun taskBlocks(t: JsonObject) = t.arr("blockIds").map { block(it.asLong) }

    private fun taskList(t: JsonObject) = obj("taskId" to t.long("taskId"), "taskName" to t.str("taskName"),
        "taskPercent" to percent(t), "groupNames" to JsonArray().also { a -> t.arr("groupIds").forEach { a.add(group(it.asLong).str("groupName")) } },
        "startTime" to t.long("startTime"), "cropNames" to names(crops, t.str("cropIds")), "estimateArea" to t.dbl("estimateArea"),
        "isComplete" to t.bool("isComplete"), "groups" to JsonObject().also { o -> t.arr("groupIds").forEach { o.addProperty(it.asString, group(it.asLong).str("groupName")) } },
        "crops" to JsonObject().also { o -> t.str("cropIds").split(",").mapNotNull { it.trim().toLongOrNull() }.forEach { id -> named(crops, id)?.let { o.addProperty("$id", it) } } })

    /** Share of the task's blocks on which a sortie has been flown. */
    private fun percent(t: JsonObject): Int {
        val bs = taskBlocks(t)
        return if (bs.isEmpty()) 0 else 100 * bs.count { b -> sorties.any { it.long("blockId") == b.long("blockId") } } / bs.size
    }

    private fun taskDetail(t: JsonObject): JsonObject {
        val flown = sorties.filter { s -> t.arr("blockIds").any { it.asLong == s.long("blockId") } }
        return obj("taskId" to t.long("taskId"), "taskName" to t.str("taskName"), "taskNum" to "T${t.long("taskId")}",
            "taskPercent" to percent(t), "startTime" to t.long("startTime"), "estimateArea" to t.dbl("estimateArea"),
            "sprayArea" to flown.sumOf { it.dbl("area") }, "drugQuantity" to flown.sumOf { it.dbl("drug") },
            "blockCount" to t.arr("blockIds").size(), "workBlockCount" to flown.map { it.long("blockId") }.distinct().size,
            "groupCount" to t.arr("groupIds").size(), "monitorUserCount" to t.arr("accountUserIds").size(), "sortieCount" to flown.size,
            "region" to t.long("region"), "regionName" to regionName(t.long("region")), "address" to t.str("address"), "cropIds" to t.str("cropIds"),
            "workTypeIds" to t.str("workTypeIds"), "cropNames" to names(crops, t.str("cropIds")), "workTypeNames" to names(workTypes, t.str("workTypeIds")),
            "userName" to t.str("userName"), "isComplete" to t.bool("isComplete"),
            "workIds" to works.filter { workTask(it)?.long("taskId") == t.long("taskId") }.joinToString(",") { "${it.long("workId")}" }.ifEmpty { null })
    }

    // ---- blocks ----

    private fun block(id: Long) = blocks.find { it.long("blockId") == id } ?: throw Fail(404, "no such block: $id")

    private fun uploadBlock(me: JsonObject, b: JsonObject): Long {
        if (b.str("blockName").isBlank() || b.get("boundary")?.isJsonArray != true) throw Fail(400, "block name and boundary required")
        val known = b.long("blockId").takeIf { it != 0L }?.let { id -> blocks.find { it.long("blockId") == id } }
        val copy = b.deepCopy()
        val id = known?.long("blockId") ?: ids.incrementAndGet()
        copy.addProperty("blockId", id); copy.addProperty("accountId", me.long("accountId")); copy.addProperty("userId", me.long("userId"))
        copy.addProperty("updateTime", System.currentTimeMillis()); copy.addProperty("updateAuth", true); copy.addProperty("localSaved", false)
        known?.let { blocks.remove(it) }
        blocks.add(copy)
        return id
    }

    /** A block that a task holds is refused with status 599 unless forced. */
    private fun deleteBlocks(list: List<Long>, force: Boolean): Unit {
        list.forEach { block(it) }
        if (!force && list.any { id -> tasks.any { t -> t.arr("blockIds").any { it.asLong == id } } }) throw Fail(400, "block is used by a task", 599)
        tasks.forEach { t -> list.forEach { t.arr("blockIds").remove(JsonParser.parseString(it.toString())) } }
        blocks.removeAll { it.long("blockId") in list }
        return Unit
    }

    private fun shareBlocks(list: String, b: JsonObject): Unit {
        val target = users.find { (b.has("targetUserId") && !b.get("targetUserId").isJsonNull && it.long("userId") == b.long("targetUserId")) ||
            it.str("phone") == b.str("targetUserPhone") } ?: throw Fail(400, "no such user")
        list.split(",").map { block(it.trim().toLong()) }.forEach {
            val copy = it.deepCopy()
            copy.addProperty("blockId", ids.incrementAndGet()); copy.addProperty("accountId", target.long("accountId")); copy.addProperty("userId", target.long("userId"))
            blocks.add(copy)
        }
        return Unit
    }

    // ---- sorties and statistics ----

    private fun uploadSortie(me: JsonObject, s: JsonObject): Unit {
        if (s.str("id").isBlank()) throw Fail(400, "drone id required")
        if (sorties.any { it.str("id") == s.str("id") && it.long("sortie") == s.long("sortie") }) throw Fail(400, "sortie already uploaded", 599)
        val copy = s.deepCopy()
        copy.addProperty("sortieRecordId", ids.incrementAndGet()); copy.addProperty("userId", me.long("userId"))
        copy.addProperty("uploadTime", System.currentTimeMillis())
        sorties.add(copy)
        seen(s.str("id"), me)
        if (s.long("blockId") != 0L && works.none { it.long("blockId") == s.long("blockId") && it.long("groupId") == s.long("groupId") })
            works.add(obj("workId" to ids.incrementAndGet(), "blockId" to s.long("blockId"), "groupId" to s.long("groupId"), "createTime" to now(), "taskId" to 0))
        return Unit
    }

    // ---- works: one team's spraying of one block, from the first sortie flown on it ----

    private fun work(id: Long) = works.find { it.long("workId") == id } ?: throw Fail(404, "no such work")
    private fun workSorties(w: JsonObject) = sorties.filter { it.long("blockId") == w.long("blockId") && it.long("groupId") == w.long("groupId") }

    /** The task the work was related to, else the task that holds its block. */
    private fun workTask(w: JsonObject) = tasks.find { it.long("taskId") == w.long("taskId") } ?: tasks.find { t -> t.arr("blockIds").any { it.asLong == w.long("blockId") } }

    /** A work with its block, progress (area sprayed against the block's area) and task; the list and the detail read it. */
    private fun blockWork(w: JsonObject): JsonObject {
        val b = block(w.long("blockId"))
        val list = workSorties(w)
        val task = workTask(w)
        val percent = if (b.dbl("area") > 0) minOf(100, (100 * list.sumOf { it.dbl("area") } / b.dbl("area")).toInt()) else 0
        return obj("workId" to w.long("workId"), "blockId" to b.long("blockId"), "taskId" to (task?.long("taskId") ?: 0L), "accountId" to b.long("accountId"),
            "groupId" to w.long("groupId"), "updateTime" to (list.maxOfOrNull { it.long("uploadTime") } ?: 0L), "workPercent" to percent,
            "sprayArea" to list.sumOf { it.dbl("area") }, "blockName" to b.str("blockName"), "area" to b.dbl("area"),
            "groupName" to (groups.find { it.long("groupId") == w.long("groupId") }?.str("groupName") ?: ""), "taskName" to (task?.str("taskName") ?: ""),
            "region" to b.long("region"), "regionName" to regionName(b.long("region")), "isComplete" to (percent >= 100),
            "search" to listOf(b.str("blockName"), b.str("blockNum"), b.str("farmerName"), task?.str("taskName") ?: "").joinToString(" "),
            "blockNum" to b.str("blockNum"), "operUserNames" to list.map { userName(it.long("userId")) }.distinct(), "farmerName" to b.get("farmerName"),
            "farmerPhone" to b.get("farmerPhone"), "boundary" to b.get("boundary"), "calibPoints" to b.get("calibPoints"),
            "drugQuantity" to list.sumOf { it.dbl("drug") }, "flightCount" to list.size, "createTime" to w.long("createTime"), "workNum" to "W${w.long("workId")}",
            "cropNames" to names(crops, task?.str("cropIds") ?: ""), "workTypeNames" to names(workTypes, task?.str("workTypeIds") ?: ""))
    }

    /** Works on the account's blocks or by its teams, by keyword, teams, time, task and completion ("1" complete, "0" not). */
    private fun workList(me: JsonObject, c: Call): List<JsonObject> {
        val teams = c.query["groupIds"]?.split(",")?.filter { it.isNotBlank() }?.map { it.trim().toLong() }.orEmpty()
        return works.filter { w -> blocks.any { it.long("blockId") == w.long("blockId") } }.map { blockWork(it) }.filter { w ->
            (w.long("accountId") == me.long("accountId") || groups.any { it.long("groupId") == w.long("groupId") && it.long("accountId") == me.long("accountId") }) &&
                w.str("search").contains(c.query["keyword"] ?: "") && (teams.isEmpty() || w.long("groupId") in teams) &&
                (c.query["startTime"]?.let { w.long("updateTime") >= it.toLong() } ?: true) && (c.query["endTime"]?.let { w.long("updateTime") <= it.toLong() } ?: true) &&
                (c.query["taskId"]?.let { w.long("taskId") == it.toLong() } ?: true) &&
                (c.query["status"].isNullOrEmpty() || w.bool("isComplete") == (c.query["status"] == "1"))
        }.sortedByDescending { it.long("updateTime") }
    }

    /** A sortie as a work's or task's flight history lists it. */
    private fun flight(s: JsonObject) = sortieItem(s).also { it.addProperty("endTime", end(s)); it.addProperty("drugQuantity", s.dbl("drug")) }

    /** The account's blocks with a boundary point (lat, lng pairs, as the app writes them) in the box, each with its latest plan and work. */
    private fun nearbyBlocks(me: JsonObject, c: Call): List<JsonObject> {
        val lat = c.q("minLat").toDouble()..c.q("maxLat").toDouble()
        val lng = c.q("minLng").toDouble()..c.q("maxLng").toDouble()
        return blocks.filter { b -> b.long("accountId") == me.long("accountId") && b.arr("boundary").any { ring ->
            ring.asJsonArray.map { it.asDouble }.chunked(2).any { it.size == 2 && it[0] in lat && it[1] in lng } } }.map { b ->
            val w = works.filter { it.long("blockId") == b.long("blockId") }.maxByOrNull { it.long("workId") }
            b.deepCopy().also {
                it.addProperty("planId", plans.filter { p -> p.long("blockId") == b.long("blockId") }.maxOfOrNull { p -> p.long("planId") } ?: 0L)
                it.addProperty("workId", w?.long("workId") ?: 0L); it.addProperty("workPercent", w?.let { x -> blockWork(x).long("workPercent") } ?: 0L)
            }
        }
    }

    private fun inTime(s: JsonObject, c: Call): Boolean {
        val t = begin(s)
        return (c.query["startTime"]?.toLong()?.let { t >= it } ?: true) && (c.query["endTime"]?.toLong()?.let { t <= it } ?: true)
    }

    /** Flight time in minutes, mileage in km along the track. */
    private fun statics(list: List<JsonObject>) = obj("sortieCount" to list.size, "flightTime" to list.sumOf { it.dbl("flightime") } / 60.0,
        "sprayRange" to list.sumOf { it.dbl("area") }, "sprayCapacity" to list.sumOf { it.dbl("drug") },
        "mileage" to list.sumOf { s -> nodes(s).zipWithNext { a, b -> distance(num(a, 2), num(a, 1), num(b, 2), num(b, 1)) }.sum() })

    private fun userStatistic(userId: Long) = totals(sorties.filter { it.long("userId") == userId })

    /** Area, sorties and flight time in hours. */
    private fun totals(list: List<JsonObject>) =
        obj("allSprayMu" to list.sumOf { it.dbl("area") }, "allFlyNum" to list.size, "allFlyTime" to list.sumOf { it.dbl("flightime") } / 3600.0)

    private fun sortieItem(s: JsonObject) = obj("id" to s.long("sortieRecordId"), "droneId" to s.str("id"), "sortieId" to s.long("sortie"),
        "createTime" to begin(s), "operUserName" to userName(s.long("userId")),
        "isAuto" to (s.long("planId") != 0L), "regionName" to regionName(region(s)), "sprayRange" to s.dbl("area"))

    /** The track's points, each "time,lat,lng,alt,height,hvel,vvel,yaw,pitch,roll,ftime,area,flow,...". */
    private fun nodes(s: JsonObject) = s.arr("track").map { it.asString.split(",") }.filter { it.size > 2 }
    private fun num(node: List<String>, i: Int) = node.getOrNull(i)?.toDoubleOrNull() ?: 0.0
    private fun begin(s: JsonObject) = s.long("startTime").takeIf { it != 0L } ?: nodes(s).firstOrNull()?.let { num(it, 0).toLong() } ?: s.long("uploadTime")
    private fun end(s: JsonObject) = s.long("endTime").takeIf { it != 0L } ?: nodes(s).lastOrNull()?.let { num(it, 0).toLong() } ?: begin(s)
    private fun userName(userId: Long) = users.find { it.long("userId") == userId }?.str("userName") ?: ""
    private fun accountName(accountId: Long) = userName(accountId)

    /** The region of the block a sortie was flown on. */
    private fun region(s: JsonObject) = blocks.find { it.long("blockId") == s.long("blockId") }?.long("region") ?: 0L

    /** A team's sorties: flown for it, or by its members for no team; filtered by time and the members asked for. */
    private fun teamSorties(g: JsonObject, c: Call): List<JsonObject> {
        val only = c.query["userIds"]?.split(",")?.filter { it.isNotBlank() }?.map { it.trim().toLong() }
        return sorties.filter { s -> (s.long("groupId") == g.long("groupId") || s.long("groupId") == 0L && memberIds(g).any { it.asLong == s.long("userId") }) &&
            inTime(s, c) && (only == null || s.long("userId") in only) }.sortedByDescending { begin(it) }
    }

    /** A drone's sorties (the account's sorties when no drone is named) by time, team, operator and region ("status"). */
    private fun droneHistory(me: JsonObject, c: Call): List<JsonObject> {
        val list = c.query["droneId"]?.takeIf { it.isNotEmpty() }?.let { droneSorties(visible(drone(it), me)) }
            ?: sorties.filter { s -> users.any { it.long("userId") == s.long("userId") && it.long("accountId") == me.long("accountId") } }
        val team = c.query["groupId"]?.toLong()?.let { group(it) }
        val area = c.query["status"]?.toLong() ?: 0L
        return list.filter { s -> inTime(s, c) && (team == null || s in teamSorties(team, c)) &&
            (c.query["userId"] == null || s.long("userId") == c.q("userId").toLong()) && inRegion(region(s), area) }.sortedByDescending { begin(it) }
    }

    private fun sortieOf(droneId: String, number: Long) =
        sorties.find { it.str("id") == droneId && it.long("sortie") == number } ?: throw Fail(404, "no such sortie: $droneId/$number")

    private fun records(ids: String) = ids.split(",").filter { it.isNotBlank() }.mapNotNull { id -> sorties.find { it.long("sortieRecordId") == id.trim().toLong() } }

    private fun flyDetail(s: JsonObject): JsonObject {
        val block = blocks.find { it.long("blockId") == s.long("blockId") }
        val task = block?.let { b -> tasks.find { t -> t.arr("blockIds").any { it.asLong == b.long("blockId") } } }
        val user = users.find { it.long("userId") == s.long("userId") }
        val names = regionNames(region(s))
        return obj("workId" to s.long("sortieRecordId"), "blockId" to block?.long("blockId"), "blockNum" to block?.str("blockNum"),
            "startTime" to begin(s), "endTime" to end(s), "isAuto" to (s.long("planId") != 0L),
            "region" to obj("regionName" to names.getOrElse(2) { "" }, "cityName" to names.getOrElse(1) { "" }, "provinceName" to names.getOrElse(0) { "" },
                "detailName" to (task?.str("address") ?: "")),
            "sprayRange" to s.dbl("area"), "sprayCapacity" to s.dbl("drug"), "accountName" to accountName(user?.long("accountId") ?: 0L),
            "groupName" to groups.find { it.long("groupId") == s.long("groupId") }?.str("groupName"), "operUserName" to userName(s.long("userId")),
            "concatPhone" to user?.str("concatPhone"), "task" to task?.let { taskDetail(it) })
    }

    /** The track with area, flow, speed and height at each point; time length in seconds. */
    private fun locus(s: JsonObject) = obj("sprayWidth" to s.dbl("sprayWidth"), "sprayCapacity" to s.dbl("drug"), "timeLength" to s.long("flightime"),
        "droneInfos" to nodes(s).map { obj("lng" to num(it, 2), "lat" to num(it, 1), "mha" to num(it, 11), "flowSpeed" to num(it, 12),
            "xspeed" to num(it, 5), "height" to num(it, 4), "recordTime" to num(it, 0).toLong()) }, "posData" to s.get("posData"))

    private fun sortieInfo(s: JsonObject): JsonObject {
        val user = users.find { it.long("userId") == s.long("userId") }
        return obj("address" to regionNames(region(s)).joinToString(""), "yyAccountName" to drones.find { it.str("droneId") == s.str("id") }?.let { accountName(it.long("yyAccountId")) },
            "droneId" to s.str("id"), "userName" to userName(s.long("userId")), "userPhone" to (user?.str("concatPhone") ?: ""),
            "startTime" to begin(s), "endTime" to end(s), "flightTime" to s.long("flightime"), "sprayWidth" to s.dbl("sprayWidth"),
            "sprayArea" to s.dbl("area"), "sprayCapacity" to s.dbl("drug"))
    }

    /** Ground heights under (lat, lng) pairs, from nearby track points (altitude less height above ground). */
    private fun groundHeights(points: JsonArray): List<Double> {
        val ground = sorties.flatMap { nodes(it) }.filter { it.size > 4 }.map { Triple(num(it, 1), num(it, 2), num(it, 3) - num(it, 4)) }
        return (0 until points.size() / 2).map { i ->
            val lat = points[2 * i].asDouble
            val lng = points[2 * i + 1].asDouble
            val near = ground.map { it to distance(lng, lat, it.second, it.first) }.filter { it.second < 0.5 }.sortedBy { it.second }.take(4)
            if (near.isEmpty()) throw Fail(404, "no ground heights near $lat,$lng")
            near.firstOrNull { it.second < 1e-6 }?.first?.third ?: (near.sumOf { it.first.third / it.second } / near.sumOf { 1 / it.second })
        }
    }

    // ---- drones ----

    private fun drone(id: String) = drones.find { it.str("droneId") == id } ?: throw Fail(404, "no such drone: $id")
    private fun droneSorties(d: JsonObject) = sorties.filter { it.str("id") == d.str("droneId") }

    /** A drone belongs to the account that first reports it (a sortie, its state, its RTK activation). */
    private fun seen(id: String, me: JsonObject): JsonObject {
        if (id.isBlank()) throw Fail(400, "drone id required")
        return drones.find { it.str("droneId") == id } ?: obj("droneId" to id, "droneName" to id, "modelName" to "", "yyAccountId" to me.long("accountId"),
            "zzAccountId" to 0, "activeTime" to time(now()), "yyIsLock" to 1, "zzIsLock" to 1).also { drones.add(it) }
    }

    /** 1: a drone of the caller's account (as owner or maker), 2: one the caller has flown, 0: neither. */
    private fun auth(d: JsonObject, me: JsonObject) = when {
        d.long("yyAccountId") == me.long("accountId") || d.long("zzAccountId") == me.long("accountId") -> 1
        droneSorties(d).any { it.long("userId") == me.long("userId") } -> 2
        else -> 0
    }

    /** Who flew the drone named, else the account's users by name (the drone screen picks by its drone id). */
    private fun operators(me: JsonObject, name: String) = drones.find { it.str("droneId") == name }?.let { d ->
        droneSorties(d).map { it.long("userId") }.distinct().mapNotNull { u -> users.find { it.long("userId") == u } } }
        ?: users.filter { it.long("accountId") == me.long("accountId") && it.str("userName").contains(name) }

    /** The teams that flew the drone named, else the teams by name. */
    private fun teams(name: String) = drones.find { it.str("droneId") == name }?.let { d ->
        groups.filter { g -> droneSorties(d).any { it.long("groupId") == g.long("groupId") } } } ?: groups.filter { it.str("groupName").contains(name) }

    private fun visible(d: JsonObject, me: JsonObject) = if (auth(d, me) == 0) throw Fail(403, "not a drone of this account") else d
    private fun owned(d: JsonObject, me: JsonObject) = if (auth(d, me) != 1) throw Fail(403, "not a drone of this account") else d

    /** Status: 0 locked, 1 online, 3 working (as its last state, within 5 minutes, says), 2 offline. */
    private fun device(d: JsonObject, me: JsonObject): JsonObject {
        val locked = d.long("yyIsLock") != 1L || d.long("zzIsLock") != 1L
        val fresh = now() - d.long("stateTime") < 5 * 60_000L
        val last = droneSorties(d).maxByOrNull { begin(it) }?.let { userName(it.long("userId")) }
        val rtk = d.getAsJsonObject("qx")
        return obj("droneId" to d.str("droneId"), "droneName" to d.str("droneName"), "zzDroneNum" to d.get("zzDroneNum"), "modelName" to d.str("modelName"),
            "oprName" to last, "oprUserName" to last, "status" to if (locked) 0 else if (!fresh) 2 else if (d.long("live") == 3L) 3 else 1,
            "pictureUrl" to "", "auth" to auth(d, me), "activeTime" to d.str("activeTime"), "zzAccountName" to accountName(d.long("zzAccountId")),
            "droneIsLock" to if (locked) 2 else 1, "zzIsLock" to d.long("zzIsLock"), "yyIsLock" to d.long("yyIsLock"),
            "rtkStartTime" to (rtk?.long("activeTime") ?: 0L), "rtkEndTime" to rtk?.long("expired"), "rtkPrice" to RTK_PRICE)
    }

    private fun droneDetail(d: JsonObject, me: JsonObject) = obj("staticInfo" to device(visible(d, me), me), "dynamicInfo" to totals(droneSorties(d)))

    private fun droneList(me: JsonObject, c: Call): JsonObject {
        val word = c.query["keyword"] ?: ""
        val mine = drones.filter { d -> auth(d, me) != 0 && listOf("droneId", "droneName", "zzDroneNum").any { d.str(it).contains(word) } }
        val flown = mine.flatMap { droneSorties(it) }
        return page(mine.map { device(it, me) }, c).also { it.add("stat", obj("workArea" to flown.sumOf { s -> s.dbl("area") },
            "sortieCount" to flown.size, "flightTime" to flown.sumOf { s -> s.long("flightime") } / 60)) }
    }

    /** Opr 1 unlock, 2 lock, 3 lock by the app; a maker locks on the maker's side. */
    private fun lock(me: JsonObject, b: JsonObject): Unit {
        val d = owned(drone(b.str("droneId")), me)
        if (b.long("opr") !in 1L..3L) throw Fail(400, "unknown lock operation")
        d.addProperty(if (me.bool("isMaker")) "zzIsLock" else "yyIsLock", b.long("opr"))
        return Unit
    }

    private fun transfer(me: JsonObject, b: JsonObject): Unit {
        val d = drone(b.str("droneId"))
        if (d.long("yyAccountId") != me.long("accountId")) throw Fail(403, "only the drone's owner may transfer it")
        val target = users.find { it.long("userId") == b.long("userId") } ?: throw Fail(400, "no such user")
        if (target.long("accountId") == me.long("accountId")) throw Fail(400, "the drone already belongs to this account")
        d.addProperty("yyAccountId", target.long("accountId"))
        return Unit
    }

    private fun droneStatus(id: String): JsonObject {
        val d = drones.find { it.str("droneId") == id }
        val owner = users.find { d != null && it.long("userId") == d.long("yyAccountId") }
        return obj("droneId" to id, "activeStatus" to if (d != null && qxActive(d)) 2 else 0,
            "yyAccountName" to (owner?.str("userName") ?: ""), "yyAccountPhone" to (owner?.str("concatPhone") ?: ""))
    }

    /** The drone's Qianxun RTK account: keys issued at once, the device key and a year's term on activation. */
    private fun qx(d: JsonObject): JsonObject = d.getAsJsonObject("qx") ?: obj("qxak" to key(), "qxas" to key(), "qxid" to d.str("droneId"),
        "devtype" to "", "qxdsk" to "", "qxdss" to "", "expired" to 0, "active" to false).also { d.add("qx", it) }

    private fun qxActive(d: JsonObject) = d.has("qx") && qx(d).bool("active") && qx(d).long("expired") > now()

    private fun activate(d: JsonObject) {
        if (qxActive(d)) throw Fail(400, "the RTK account is already active")
        if (!rtkPaid.remove(d.str("droneId"))) throw Fail(402, "the RTK rental is not paid")
        qx(d).apply { addProperty("qxdsk", key()); addProperty("qxdss", key()); addProperty("activeTime", now()); addProperty("expired", now() + 365 * DAY); addProperty("active", true) }
    }

    private fun key() = UUID.randomUUID().toString().replace("-", "")

    private fun photo(me: JsonObject, c: Call): Unit {
        fun text(name: String) = c.parts[name]?.let { String(it) } ?: throw Fail(400, "$name required")
        val url = "http://127.0.0.1:$port/files/${store(c.parts["file"] ?: throw Fail(400, "file required"))}"
        seen(text("droneId"), me).arr("photos").add(obj("timestamp" to text("timestamp").toLong(), "lng" to text("lng").toDouble(), "lat" to text("lat").toDouble(), "url" to url))
        return Unit
    }

    // ---- tftz: monitored projects, the drones that owners confirm into them, and reports from their sorties ----

    private fun tftz(id: Long) = tftzs.find { it.long("tftzId") == id } ?: throw Fail(404, "no such project")
    private fun tftzDrones(t: JsonObject) = t.arr("drones").map { it.asJsonObject }
    private fun entry(t: JsonObject, droneId: String) = tftzDrones(t).find { it.str("droneId") == droneId } ?: throw Fail(404, "drone $droneId is not in this project")
    private fun projectOnly(t: JsonObject, me: JsonObject) = if (t.long("accountId") != me.long("accountId")) throw Fail(403, "only the project's account may do this") else t
    private fun owners(t: JsonObject) = tftzDrones(t).map { drone(it.str("droneId")).long("yyAccountId") }.distinct()

    /** What a project's drone flew within its data dates. */
    private fun entrySorties(e: JsonObject) = sorties.filter { it.str("id") == e.str("droneId") && begin(it) in e.long("dataStartDate")..e.long("dataEndDate") }

    private fun saveTftz(me: JsonObject, b: JsonObject, old: JsonObject?): Unit {
        if (old == null && b.str("tftzName").isBlank()) throw Fail(400, "project name required")
        val t = old?.let { projectOnly(it, me) } ?: obj("tftzId" to ids.incrementAndGet(), "accountId" to me.long("accountId"),
            "userPhone" to (me.get("concatPhone")?.takeIf { !it.isJsonNull }?.asString ?: me.str("phone")), "drones" to JsonArray()).also { tftzs.add(it) }
        b.entrySet().filter { !it.value.isJsonNull && it.key != "tftzId" }.forEach { (k, v) -> t.add(k, v) }
        return Unit
    }

    private fun tftzList(t: JsonObject): JsonObject {
        val crop = named(crops, t.long("cropId"))
        return obj("tftzId" to t.long("tftzId"), "tftzName" to t.str("tftzName"), "startDate" to t.long("startDate"), "endDate" to t.long("endDate"),
            "cropNames" to listOfNotNull(crop), "workArea" to null, "address" to t.str("address"), "droneCount" to tftzDrones(t).size,
            "noSureDroneCount" to tftzDrones(t).count { !it.bool("sure") }, "zfMonitor" to t.bool("zfMonitor"), "region" to t.long("region"),
            "regionName" to regionName(t.long("region")), "cropId" to t.long("cropId"), "cropName" to (crop ?: ""), "userPhone" to t.str("userPhone"),
            "sprayArea" to tftzDrones(t).flatMap { entrySorties(it) }.sumOf { it.dbl("area") }, "workType" to t.long("workType"),
            "workTypeName" to (named(workTypes, t.long("workType")) ?: ""))
    }

    private fun tftzDrone(t: JsonObject, e: JsonObject): JsonObject {
        val d = drone(e.str("droneId"))
        return obj("tftzId" to t.long("tftzId"), "droneId" to d.str("droneId"), "droneName" to d.str("droneName"), "yyAccountId" to d.long("yyAccountId"),
            "accountName" to accountName(d.long("yyAccountId")), "dataStartDate" to e.long("dataStartDate"), "dataEndDate" to e.long("dataEndDate"),
            "sprayArea" to entrySorties(e).sumOf { it.dbl("area") }, "sure" to e.bool("sure"))
    }

    /** Known drones join unconfirmed; their owners confirm them. */
    private fun addTftzDrones(me: JsonObject, t: JsonObject, b: JsonObject): Unit {
        projectOnly(t, me)
        val list = b.arr("droneIds").map { it.asString.trim() }.filter { it.isNotEmpty() }
        if (list.isEmpty()) throw Fail(400, "drone ids required")
        list.forEach { id -> drone(id); if (tftzDrones(t).any { it.str("droneId") == id }) throw Fail(400, "drone $id is already in this project") }
        list.forEach { id -> t.arr("drones").add(obj("droneId" to id, "sure" to false).also { dates(it, b) }) }
        return Unit
    }

    private fun dates(e: JsonObject, b: JsonObject) {
        if (b.long("dataEndDate") < b.long("dataStartDate")) throw Fail(400, "end date before start date")
        e.addProperty("dataStartDate", b.long("dataStartDate")); e.addProperty("dataEndDate", b.long("dataEndDate"))
    }

    /** The project's account, or the drone's owner, takes drones out. */
    private fun removeTftzDrones(me: JsonObject, t: JsonObject, codes: String): Unit {
        val list = codes.split(",").map { entry(t, it.trim()) }
        list.forEach { if (t.long("accountId") != me.long("accountId")) owned(drone(it.str("droneId")), me) }
        list.forEach { t.arr("drones").remove(it) }
        return Unit
    }

    /** The report's choice: "groupIds" the drones (all when empty), "droneIds" their owners' accounts; then the time range. */
    private fun chosen(t: JsonObject, c: Call): List<JsonObject> {
        val picked = c.query["groupIds"]?.split(",")?.map { it.substringBefore("/").trim() }?.filter { it.isNotEmpty() }.orEmpty()
        val accounts = c.query["droneIds"]?.split(",")?.filter { it.isNotBlank() }?.map { it.trim().toLong() }.orEmpty()
        return tftzDrones(t).filter { (picked.isEmpty() || it.str("droneId") in picked) && (accounts.isEmpty() || drone(it.str("droneId")).long("yyAccountId") in accounts) }
    }

    /** Area of the chosen drones, of it today and by confirmed drones; flight time in seconds. */
    private fun tftzStatistics(t: JsonObject, c: Call): JsonObject {
        val entries = chosen(t, c)
        val list = entries.flatMap { entrySorties(it) }.filter { inTime(it, c) }
        val confirmed = entries.filter { it.bool("sure") }.flatMap { entrySorties(it) }.filter { inTime(it, c) }
        return obj("sprayArea" to list.sumOf { it.dbl("area") }, "todaySprayArea" to list.filter { begin(it) >= dayStart(now()) }.sumOf { it.dbl("area") },
            "subSprayArea" to confirmed.sumOf { it.dbl("area") }, "flightTime" to list.sumOf { it.long("flightime") },
            "droneCount" to list.map { it.str("id") }.distinct().size, "flightCount" to list.size, "sprayCapacity" to list.sumOf { it.dbl("drug") })
    }

    /** Area by day for each chosen drone; with "addDrone" drones that flew nothing have an empty series. */
    private fun tftzChart(t: JsonObject, c: Call): JsonObject = JsonObject().also { out ->
        chosen(t, c).forEach { e ->
            val days = entrySorties(e).filter { inTime(it, c) }.groupBy { dayStart(begin(it)) }.toSortedMap()
            if (days.isNotEmpty() || c.query["addDrone"] == "true")
                out.add(e.str("droneId"), gson.toJsonTree(days.map { (day, list) -> obj("xdata" to day, "ydata" to list.sumOf { it.dbl("area") }) }))
        }
    }

    // ---- bulletins: notices to every user (type 2), warnings about drones to their accounts (type 1); read marks per user ----

    /** A notice the company publishes; every user sees it. */
    @Synchronized
    fun postNotice(title: String, content: String): Long {
        val id = ids.incrementAndGet()
        notices.add(obj("bulletinId" to id, "bulletinTitle" to title, "bulletinContent" to content, "publishTime" to time(now()),
            "publishAccountName" to "AGS", "publishUserName" to ""))
        return id
    }

    /** A warning the company's monitoring raises about a known drone; the accounts that own or made it see it. */
    @Synchronized
    fun postWarning(droneId: String, oddType: Int, place: String, description: String): Long {
        val d = drone(droneId)
        val id = ids.incrementAndGet()
        warnings.add(obj("oddBulletinId" to id, "createTime" to time(now()), "droneId" to droneId, "droneName" to d.str("droneName"),
            "oddType" to oddType.toString(), "oddPlace" to place, "oddDes" to description, "zzAccountName" to accountName(d.long("zzAccountId")),
            "yyAccountName" to accountName(d.long("yyAccountId")), "oprUserName" to (droneSorties(d).maxByOrNull { begin(it) }?.let { userName(it.long("userId")) } ?: "")))
        return id
    }

    private fun warningsOf(me: JsonObject) = warnings.filter { w -> drone(w.str("droneId")).let { it.long("yyAccountId") == me.long("accountId") ||
        it.long("zzAccountId") == me.long("accountId") } }.sortedByDescending { it.long("oddBulletinId") }

    private fun isRead(me: JsonObject, type: Int, id: Long) = "${me.long("userId")}/$type/$id" in read

    private fun markRead(me: JsonObject, type: Int): Unit {
        when (type) {
            1 -> warningsOf(me).forEach { read.add("${me.long("userId")}/1/${it.long("oddBulletinId")}") }
            2 -> notices.forEach { read.add("${me.long("userId")}/2/${it.long("bulletinId")}") }
            else -> throw Fail(400, "unknown message type")
        }
        return Unit
    }

    // ---- reference data: regions (province, city, county codes), countries, crops, work types; files ----

    private val regions = listOf(
        "110000 北京市" to listOf("110100 北京市" to listOf("110105 朝阳区", "110108 海淀区")),
        "350000 福建省" to listOf("350200 厦门市" to listOf("350203 思明区", "350206 湖里区"), "350600 漳州市" to listOf("350602 芗城区", "350681 龙海市")),
        "410000 河南省" to listOf("410100 郑州市" to listOf("410102 中原区", "410122 中牟县")))
    private val countries = listOf("156000000 中国", "392000000 日本", "764000000 泰国")
    private val crops = listOf("1 水稻", "2 小麦", "3 玉米", "4 棉花", "5 果树")
    private val workTypes = listOf("1 防病", "2 治虫", "3 除草", "4 施肥")

    private fun area(s: String) = obj("areaId" to s.substringBefore(" "), "areaName" to s.substringAfter(" "))
    private fun named(list: List<String>, id: Long) = list.find { it.substringBefore(" ") == id.toString() }?.substringAfter(" ")
    private fun names(list: List<String>, ids: String) = ids.split(",").mapNotNull { it.trim().toLongOrNull()?.let { id -> named(list, id) } }

    private fun provinces() = regions.map { (p, cities) -> area(p).also { it.add("cities", gson.toJsonTree(cities.map { (c, counties) ->
        area(c).also { city -> city.add("counties", gson.toJsonTree(counties.map { area(it) })) } })) } }

    /** Province, city and county names of a province, city or county code. */
    private fun regionNames(code: Long): List<String> {
        for ((p, cities) in regions) {
            if (p.startsWith("$code ")) return listOf(p.substringAfter(" "))
            for ((c, counties) in cities) {
                if (c.startsWith("$code ")) return listOf(p, c).map { it.substringAfter(" ") }
                counties.find { it.startsWith("$code ") }?.let { return listOf(p, c, it).map { n -> n.substringAfter(" ") } }
            }
        }
        return emptyList()
    }

    private fun regionName(code: Long) = regionNames(code).lastOrNull() ?: ""

    /** Whether a county lies in a region (0: anywhere; a province or city code covers its counties). */
    private fun inRegion(county: Long, code: Long) = when {
        code == 0L -> true
        code % 10000 == 0L -> county / 10000 == code / 10000
        code % 100 == 0L -> county / 100 == code / 100
        else -> county == code
    }

    /** Upgrade files the company publishes, fetched under upgrade/NAME (descriptions are JSON, "note" may name another file). */
    @Synchronized
    fun publish(name: String, content: ByteArray) { published[name] = content }

    private fun store(bytes: ByteArray) = "f${ids.incrementAndGet()}".also { files[it] = bytes }

    /** The parts of a multipart/form-data body by name. */
    private fun multipart(bytes: ByteArray, boundary: String): Map<String, ByteArray> =
        String(bytes, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
            val name = Regex("name=\"([^\"]*)\"").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }.toMap()

    private fun now() = System.currentTimeMillis()
    private fun time(t: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(t))
    private fun dayStart(t: Long) = Calendar.getInstance().apply { timeInMillis = t; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis

    // ---- the graph service (at .mcfly.com.cn under this server): the sprayed amount over a polygon's cells ----

    /**
     * The polygon ("lng lat" points) cut into cells of GRAPH_CELL metres; each cell inside it has the
     * flow the sorties' tracks put there (sampled every 10 cm along each spraying segment, weighted by its time)
     * as a share of the most sprayed cell, 0 to 100.
     */
    private fun graph(coords: String, token: String): JsonObject {
        if (token !in graphTokens) throw Fail(401, "graph service token expired")
        val ring = coords.split(",").map { p -> p.trim().split(" ").let { it[1].toDouble() to it[0].toDouble() } }
        if (ring.size < 4) throw Fail(400, "a polygon of three points or more required")
        val lat0 = ring.minOf { it.first }
        val lng0 = ring.minOf { it.second }
        val dLat = GRAPH_CELL / 111_320.0
        val dLng = dLat / Math.cos(Math.toRadians(lat0))
        val rows = ((ring.maxOf { it.first } - lat0) / dLat).toInt() + 1
        val cols = ((ring.maxOf { it.second } - lng0) / dLng).toInt() + 1
        val dose = DoubleArray(rows * cols)
        for (s in sorties) for ((a, b) in nodes(s).zipWithNext()) {
            if (num(a, 12) <= 0) continue
            val steps = (distance(num(a, 2), num(a, 1), num(b, 2), num(b, 1)) * 10_000).toInt() + 1
            for (k in 0 until steps) {
                val lat = num(a, 1) + (num(b, 1) - num(a, 1)) * k / steps
                val lng = num(a, 2) + (num(b, 2) - num(a, 2)) * k / steps
                if (inside(ring, lat, lng)) dose[((lat - lat0) / dLat).toInt() * cols + ((lng - lng0) / dLng).toInt()] += num(a, 12) * (num(b, 0) - num(a, 0)) / steps
            }
        }
        val most = dose.maxOrNull()?.takeIf { it > 0 } ?: 1.0
        val cells = (0 until rows * cols).map { i -> Triple(i, lat0 + (i / cols + 0.5) * dLat, lng0 + (i % cols + 0.5) * dLng) }
            .filter { inside(ring, it.second, it.third) }
            .map { (i, lat, lng) -> obj("id" to i, "property" to Math.round(dose[i] * 100 / most).toInt(), "lat" to lat, "lng" to lng) }
        return obj("id" to key(), "length" to GRAPH_CELL, "geometry" to cells)
    }

    /** Whether a point lies inside a ring of (lat, lng) points (ray casting). */
    private fun inside(ring: List<Pair<Double, Double>>, lat: Double, lng: Double) = ring.indices.count { i ->
        val (aLat, aLng) = ring[i]
        val (bLat, bLng) = ring[(i + 1) % ring.size]
        (aLat > lat) != (bLat > lat) && lng < aLng + (lat - aLat) * (bLng - aLng) / (bLat - aLat)
    } % 2 == 1

    // ---- orders ----

    private fun order(id: Long) = orders.find { it.long("orderId") == id } ?: throw Fail(404, "no such order")

    private fun orderList(c: Call): List<JsonObject> {
        val lng = c.q("lng").toDouble()
        val lat = c.q("lat").toDouble()
        fun range(v: Double, min: String, max: String) = (c.query[min]?.toDouble()?.let { v >= it } ?: true) && (c.query[max]?.toDouble()?.let { v <= it } ?: true)
        val selectType = c.query["selectType"]?.toInt() ?: 0
        return orders.filter { !it.bool("isCancel") }.map { o ->
            o.deepCopy().also { it.addProperty("mDistance", 1000 * distance(lng, lat, o.dbl("lng"), o.dbl("lat"))) }
        }.filter {
            (selectType == 0 || it.long("selectType").toInt() == selectType) && range(it.dbl("unitPrice"), "minUnitPrice", "maxUnitPrice") &&
                range(it.dbl("unitPrice") * it.dbl("estimateArea"), "minAreaPrice", "maxAreaPrice") &&
                range(it.long("startTime").toDouble(), "minStartTime", "maxStartTime") && range(it.dbl("mDistance") / 1000, "minDistance", "maxDistance")
        }.sortedBy { it.dbl("mDistance") }
    }

    /** Great-circle distance in km. */
    private fun distance(lng1: Double, lat1: Double, lng2: Double, lat2: Double): Double {
        val r = Math.toRadians(1.0)
        val a = Math.sin((lat2 - lat1) * r / 2).let { it * it } + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin((lng2 - lng1) * r / 2).let { it * it }
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    }

    // ---- JSON helpers ----

    private fun page(list: List<JsonObject>, c: Call): JsonObject {
        val size = c.query["size"]?.toInt() ?: list.size.coerceAtLeast(1)
        val page = (c.query["page"]?.toInt() ?: 1).coerceAtLeast(1)
        return obj("total" to list.size, "list" to JsonArray().also { a -> list.drop((page - 1) * size).take(size).forEach { a.add(it) } })
    }

    private fun Call.q(name: String) = query[name] ?: throw Fail(400, "$name required")
    private fun Call.b() = body?.asJsonObject ?: throw Fail(400, "body required")
    private fun JsonObject.str(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun JsonObject.long(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asLong ?: 0L
    private fun JsonObject.dbl(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
    private fun JsonObject.bool(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asBoolean ?: false
    private fun JsonObject.arr(k: String): JsonArray = getAsJsonArray(k) ?: JsonArray().also { add(k, it) }
    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().also { o -> pairs.forEach { (k, v) -> o.add(k, gson.toJsonTree(v)) } }

    companion object {
        private const val DAY = 24 * 3600_000L
        /** A year's RTK rental, in yuan. */
        private const val RTK_PRICE = 600f
        /** The graph's cell side, in metres. */
        private const val GRAPH_CELL = 5

        /** Starts the replacement on loopback; port 0 picks a free one (see [port]). */
        @JvmStatic
        fun start(port: Int): AgsBackend {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val backend = AgsBackend(server)
            server.createContext("/") { backend.handle(it) }
            server.start()
            return backend
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = start(args.firstOrNull()?.toInt() ?: 8090)
            println("AGS backend replacement on http://127.0.0.1:${backend.port}/")
        }
    }
}
