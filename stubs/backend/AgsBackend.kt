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
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

/**
 * Replacement for the company backend (stand-in, not the real server): a small HTTP server on
 * loopback that serves the paths of app.repo.net.AgsService from an in-memory store. Accounts with
 * checked passwords and tokens, SMS codes issued and checked, teams and members, tasks with their
 * blocks and teams, blocks, plans, sorties and the statistics computed from them, drones seen in
 * sorties, orders. Wrong input answers an HTTP error with an ErrorResult body {message, status}.
 * Start: AgsBackend.start(port) (0 picks a free port), or `main` with the port as argument.
 */
class AgsBackend private constructor(private val server: HttpServer) {
    private class Fail(val code: Int, override val message: String, val status: Int = code) : Exception(message)
    private class Call(val method: String, val path: List<String>, val query: Map<String, String>,
                       val body: JsonElement?, val user: JsonObject?)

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

    val port: Int get() = server.address.port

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
            "alreadyOrder" to false, "isCancel" to false))
        return id
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        var code = 200
        val out = try {
            synchronized(this) {
                val uri = ex.requestURI
                val query = (uri.rawQuery ?: "").split("&").filter { it.contains("=") }
                    .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                val bytes = ex.requestBody.readBytes()
                val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
                val body = if (bytes.isNotEmpty() && type.startsWith("application/json")) JsonParser.parseString(String(bytes)) else null
                if (type.startsWith("multipart")) files["f${ids.incrementAndGet()}"] = bytes
                val token = ex.requestHeaders.getFirst("Authorization")
                val user = users.find { token != null && it.str("token") == token }
                route(Call(ex.requestMethod, uri.path.trim('/').split("/"), query, body, user))
            }
        } catch (f: Fail) {
            code = f.code
            obj("message" to f.message, "status" to f.status)
        } catch (e: Exception) {
            code = 400
            obj("message" to "bad request: $e", "status" to 400)
        }
        val text = if (out == Unit) "" else gson.toJson(out)
        ex.responseHeaders.add("Content-Type", "application/json")
        val data = text.toByteArray()
        ex.sendResponseHeaders(code, if (data.isEmpty()) -1 else data.size.toLong())
        if (data.isNotEmpty()) ex.responseBody.use { it.write(data) }
        ex.close()
    }

    private fun route(c: Call): Any {
        val p = c.path
        val key = p.joinToString("/") { if (it.all(Char::isDigit) && it.isNotEmpty()) "#" else it }
        return when (key) {
            "sms/code", "sms/code/phone" -> sendCode(c.q("phone"), c.q("action").toInt())
            "sms/check" -> check(c.q("phone"), c.q("action").toInt(), c.q("code"))
            "sms/check/phone" -> check(me(c).str("phone"), c.q("action").toInt(), c.q("code"))
            "user/register" -> register(c.b())
            "user/login" -> login(c.b())
            "user/login/sms" -> loginSms(c.b())
            "user/token/refresh" -> refresh(c.b())
            else -> authed(c, key)
        }
    }

    private fun authed(c: Call, key: String): Any {
        val me = me(c)
        val p = c.path
        val id = p.firstOrNull { it.all(Char::isDigit) && it.isNotEmpty() }?.toLong() ?: 0L
        return when (key) {
            "user/password" -> changePassword(me, c.b())
            "user/password/reset" -> resetPassword(c.b())
            "user/phone" -> { consume(c.q("phone"), 7, c.q("code")); me.addProperty("phone", c.q("phone")); me.addProperty("concatPhone", c.q("phone")); Unit }
            "user/head" -> { me.addProperty("userHeadUrl", c.b().str("userHeadUrl")); Unit }
            "user/identify" -> { me.addProperty("personStatus", 2); Unit }
            "file" -> obj("url" to "http://127.0.0.1:$port/files/${files.keys.last()}")
            "employee/add" -> addEmployee(me, c.b())
            "employee/list" -> page(users.filter { it.long("accountId") == me.long("accountId") }.map { obj("auth" to it.str("userAuth"),
                "userId" to it.long("userId").toString(), "userName" to it.str("userName"), "userPhone" to it.str("phone"),
                "userStatus" to 1, "userType" to it.long("userType"), "userHeadUrl" to it.str("userHeadUrl")) }, c)
            "user/statistic" -> userStatistic(me.long("userId"))
            "user/statistic/#" -> userStatistic(id)
            "group/list" -> page(groups.filter { inGroup(it, me) || it.long("accountId") == me.long("accountId") }.map { team(it, me) }, c)
            "group/#" -> team(group(id), me)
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
            "group/select" -> groups.filter { it.str("groupName").contains(c.q("name")) }.map { obj("groupId" to it.long("groupId"), "groupName" to it.str("groupName")) }
            "task/list" -> page(tasks.filter { it.long("accountId") == me.long("accountId") }.map { taskList(it) }, c)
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
            "task/#/history" -> page(sorties.filter { it.long("blockId") in task(id).arr("blockIds").map { b -> b.asLong } }.map { sortieItem(it) }, c)
            "drone/list" -> droneList(me)
            "order/list" -> page(orderList(c), c)
            "order/#" -> order(id)
            "order/#/assign" -> { order(id).addProperty("alreadyOrder", true); Unit }
            "order/#/cancel" -> { order(id).addProperty("isCancel", true); Unit }
            "pay/order" -> throw Fail(402, "payment is not available", 402)
            else -> throw Fail(404, "not served: ${p.joinToString("/")}")
        }
    }

    // ---- accounts ----

    private fun sendCode(phone: String, action: Int): Unit {
        if (phone.isBlank()) throw Fail(400, "phone required")
        codes["$phone/$action"] = Random.nextInt(100000, 1000000).toString()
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

    private fun userBy(phone: String) = users.find { it.str("phone") == phone } ?: throw Fail(400, "account not registered")

    private fun login(b: JsonObject): Any {
        val user = userBy(b.str("phoneNum"))
        if (user.str("password").isEmpty() || user.str("password") != b.str("password")) throw Fail(400, "wrong phone or password")
        return session(user)
    }

    private fun loginSms(b: JsonObject): Any {
        val user = userBy(b.str("phoneNum"))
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
            "accountType" to 1, "hasPwd" to 0, "personStatus" to 0, "userHeadUrl" to "", "userAuth" to ""))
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
        "startTime" to t.long("startTime"), "cropNames" to JsonArray(), "estimateArea" to t.dbl("estimateArea"),
        "isComplete" to t.bool("isComplete"), "groups" to JsonObject(), "crops" to JsonObject())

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
            "groupCount" to t.arr("groupIds").size(), "monitorUserCount" to 0, "sortieCount" to flown.size,
            "region" to t.long("region"), "regionName" to "", "address" to t.str("address"), "cropIds" to t.str("cropIds"),
            "workTypeIds" to t.str("workTypeIds"), "userName" to t.str("userName"), "isComplete" to t.bool("isComplete"))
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
        return Unit
    }

    private fun inTime(s: JsonObject, c: Call): Boolean {
        val t = s.long("startTime").takeIf { it != 0L } ?: s.long("uploadTime")
        return (c.query["startTime"]?.toLong()?.let { t >= it } ?: true) && (c.query["endTime"]?.toLong()?.let { t <= it } ?: true)
    }

    private fun statics(list: List<JsonObject>) = obj("sortieCount" to list.size, "flightTime" to list.sumOf { it.dbl("flightime") } / 60.0,
        "sprayRange" to list.sumOf { it.dbl("area") }, "sprayCapacity" to list.sumOf { it.dbl("drug") }, "mileage" to 0)

    private fun userStatistic(userId: Long): JsonObject {
        val list = sorties.filter { it.long("userId") == userId }
        return obj("allSprayMu" to list.sumOf { it.dbl("area") }, "allFlyNum" to list.size, "allFlyTime" to list.sumOf { it.dbl("flightime") } / 3600.0)
    }

    private fun sortieItem(s: JsonObject) = obj("id" to s.long("sortieRecordId"), "droneId" to s.str("id"), "sortieId" to s.long("sortie"),
        "createTime" to s.long("uploadTime"), "operUserName" to (users.find { it.long("userId") == s.long("userId") }?.str("userName") ?: ""),
        "isAuto" to (s.long("planId") != 0L), "regionName" to "", "sprayRange" to s.dbl("area"))

    private fun droneList(me: JsonObject): JsonObject {
        val mine = sorties.filter { s -> users.any { it.long("userId") == s.long("userId") && it.long("accountId") == me.long("accountId") } }
        val drones = mine.groupBy { it.str("id") }
        return obj("total" to drones.size, "list" to JsonArray().also { a -> drones.forEach { (id, list) ->
            a.add(obj("droneId" to id, "droneName" to id, "sortieCount" to list.size)) } })
    }

    // ---- orders ----

    private fun order(id: Long) = orders.find { it.long("orderId") == id } ?: throw Fail(404, "no such order")

    private fun orderList(c: Call): List<JsonObject> {
        val lng = c.q("lng").toDouble()
        val lat = c.q("lat").toDouble()
        fun range(v: Double, min: String, max: String) = (c.query[min]?.toDouble()?.let { v >= it } ?: true) && (c.query[max]?.toDouble()?.let { v <= it } ?: true)
        val selectType = c.query["selectType"]?.toInt() ?: 0
        return orders.filter { !it.bool("isCancel") }.map { o ->
            o.deepCopy().also { it.addProperty("mDistance", distance(lng, lat, o.dbl("lng"), o.dbl("lat"))) }
        }.filter {
            (selectType == 0 || it.long("selectType").toInt() == selectType) && range(it.dbl("unitPrice"), "minUnitPrice", "maxUnitPrice") &&
                range(it.dbl("unitPrice") * it.dbl("estimateArea"), "minAreaPrice", "maxAreaPrice") &&
                range(it.long("startTime").toDouble(), "minStartTime", "maxStartTime") && range(it.dbl("mDistance"), "minDistance", "maxDistance")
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
