// Stand-in for the app's backend server, which is not part of this project: a small HTTP server on
// this machine (JDK com.sun.net.httpserver + Gson) serving every endpoint of ChildApiService, with
// each user's data kept in memory. It sends no SMS: a requested code is printed and kept.
//
// Alone (port 8080; exec.args would also replace the aapt step's arguments, so exec.arguments):
//     mvn -B -q compile exec:java -Dexec.mainClass=com.calvibex.stubserver.BackendStubServerKt -Dexec.arguments=8080
// In the same JVM (tests, the app's start):
//     val server = BackendStubServer().start()      // port 0 (default): a free port
//     NetworkManager.baseUrl = server.baseUrl        // http://localhost:<port>/
//     api.sendSmsCode(SmsCodePayload(phone)); val code = server.smsCodeFor(phone)!!
//     api.login(LoginPayload(phone, code))           // token + user
//     server.stop()
//
// Protocol: JSON envelope {code, message, data}, code 0 = success. Calls other than auth/* and
// GET files/* need "Authorization: Bearer <token>"; a missing or unknown one gets HTTP 401. Other
// errors come with HTTP 200, code 400/404 and a message. records, special-records and photos take
// page (from 1) and pageSize (at most 200) and answer {items, hasMore}, newest first; the other
// filters are query fields equal to a row's field (blank or ALL: any; category=FAVORITE: starred).
package com.calvibex.stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

fun main(args: Array<String>) {
    val server = BackendStubServer(args.firstOrNull()?.toIntOrNull() ?: 8080).start()
    println("BackendStubServer listening on ${server.baseUrl}")
}

class BackendStubServer(private val requestedPort: Int = 0) {

    private class User(val id: String, val phone: String) {
        val tables = HashMap<String, LinkedHashMap<String, JsonObject>>()
        var currentBabyId = ""
        fun table(name: String) = tables.getOrPut(name) { LinkedHashMap() }
    }

    private class Fail(val status: Int, val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val random = SecureRandom()
    private var server: HttpServer? = null
    private val codes = ConcurrentHashMap<String, String>()
    private val users = HashMap<String, User>()
    private val sessions = HashMap<String, User>()
    private val files = HashMap<String, Pair<String, ByteArray>>()

    val port: Int get() = checkNotNull(server) { "not started" }.address.port
    val baseUrl: String get() = "http://localhost:$port/"

    /** The last code issued for [phone] and not yet used, or null. */
    fun smsCodeFor(phone: String): String? = codes[phone]

    fun start(): BackendStubServer {
        // Without TCP_NODELAY each reply on a kept-alive connection waits ~40 ms for a delayed ACK.
        System.setProperty("sun.net.httpserver.nodelay", "true")
        // One dispatcher thread handles every exchange, so the maps need no locking.
        server = HttpServer.create(InetSocketAddress("localhost", requestedPort), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trim('/').split('/')
            if (ex.requestMethod == "GET" && path.size == 2 && path[0] == "files") {
                val (mime, bytes) = files[path[1]] ?: throw Fail(404, 404, "文件不存在")
                return send(ex, 200, bytes, mime)
            }
            reply(ex, 200, envelope(0, "", route(ex, ex.requestMethod, path)))
        } catch (f: Fail) {
            reply(ex, f.status, envelope(f.code, f.message.orEmpty(), null))
        } catch (e: Exception) {
            reply(ex, 500, envelope(500, "服务器出错：$e", null))
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange, method: String, path: List<String>): JsonElement? {
        val call = "$method ${path.joinToString("/")}"
        if (call == "POST auth/sms-code") return sendCode(body(ex).str("phone"))
        if (call == "POST auth/login") return login(body(ex))
        val token = ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
        val user = sessions[token] ?: throw Fail(401, 401, "请先登录")
        val table = path[0]
        return when {
            call == "GET bootstrap" -> JsonObject().apply {
                add("user", userJson(user))
                add("babies", list(user, "babies", emptyMap()))
                add("currentBaby", user.table("babies")[user.currentBabyId]?.let { out(user, "babies", it) })
            }
            call == "POST files" -> upload(ex, user)
            method == "POST" && path.size == 3 && table == "babies" && path[2] == "current" -> {
                val baby = user.table("babies")[path[1]] ?: throw Fail(200, 404, "宝宝不存在")
                user.currentBabyId = path[1]
                out(user, table, baby)
            }
            table !in TABLES -> throw Fail(404, 404, "没有这个接口：$call")
            path.size == 1 && method == "GET" -> list(user, table, query(ex))
            path.size == 1 && method == "POST" -> save(user, table, null, body(ex))
            path.size == 2 && method == "PUT" -> save(user, table, path[1], body(ex))
            path.size == 2 && method == "DELETE" -> delete(user, table, path[1])
            else -> throw Fail(404, 404, "没有这个接口：$call")
        }
    }

    private fun sendCode(phone: String): JsonElement? {
        if (!PHONE.matches(phone)) throw Fail(200, 400, "手机号格式不正确")
        val code = (100000 + random.nextInt(900000)).toString()
        codes[phone] = code
        println("BackendStubServer: SMS code for $phone is $code")
        return null
    }

    private fun login(body: JsonObject): JsonElement {
        val phone = body.str("phone")
        val issued = codes[phone]
        if (issued == null || issued != body.str("code")) throw Fail(200, 400, "验证码错误")
        codes.remove(phone)
        val user = users.getOrPut(phone) { User(UUID.randomUUID().toString(), phone) }
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        return JsonObject().apply {
            addProperty("token", token)
            add("user", userJson(user))
        }
    }

    private fun list(user: User, table: String, query: Map<String, String>): JsonElement {
        val rows = user.table(table).values
            .filter { row -> query.all { (k, v) -> k == "page" || k == "pageSize" || matches(row, k, v) } }
            .sortedByDescending { it.get("timestamp")?.asLong ?: 0L }
            .map { out(user, table, it) }
        if (table !in PAGED) return rows.toJsonArray()
        val page = (query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (query["pageSize"]?.toIntOrNull() ?: 20).coerceIn(1, MAX_PAGE_SIZE)
        val from = ((page - 1).toLong() * size).coerceAtMost(rows.size.toLong()).toInt()
        val to = minOf(from + size, rows.size)
        return JsonObject().apply {
            add("items", rows.subList(from, to).toJsonArray())
            addProperty("hasMore", to < rows.size)
        }
    }

    private fun matches(row: JsonObject, key: String, value: String): Boolean = when {
        value.isBlank() || value == "ALL" -> true
        key == "category" && value == "FAVORITE" -> row.str("favorite") == "true"
        else -> row.str(key) == value
    }

    /** Creates (id null) or replaces a row. */
    private fun save(user: User, table: String, id: String?, body: JsonObject): JsonElement {
        val rows = user.table(table)
        if (id != null && id !in rows) throw Fail(200, 404, "数据不存在或已删除")
        REQUIRED[table]?.let { if (body.str(it).isBlank()) throw Fail(200, 400, "缺少 $it") }
        requireBaby(user, body.str("babyId"))
        val row = body.deepCopy().apply { addProperty("id", id ?: UUID.randomUUID().toString()) }
        rows[row.str("id")] = row
        if (table == "babies" && user.currentBabyId.isEmpty()) user.currentBabyId = row.str("id")
        return out(user, table, row)
    }

    /** Deleting a baby takes its records, milestones and photos with it. */
    private fun delete(user: User, table: String, id: String): JsonElement? {
        val row = user.table(table)[id] ?: throw Fail(200, 404, "数据不存在或已删除")
        if (row.str("system") == "true") throw Fail(200, 400, "系统相册不可删除")
        user.table(table).remove(id)
        if (table == "babies") {
            listOf("records", "milestones", "photos").forEach { t -> user.table(t).values.removeIf { it.str("babyId") == id } }
            if (user.currentBabyId == id) user.currentBabyId = user.table("babies").keys.firstOrNull().orEmpty()
        }
        return null
    }

    private fun upload(ex: HttpExchange, user: User): JsonElement {
        query(ex)["babyId"]?.let { requireBaby(user, it) }
        val boundary = ex.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
        val bytes = ex.requestBody.readBytes()
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
        val text = String(bytes, Charsets.ISO_8859_1)
        val at = text.indexOf("name=\"file\"")
        val start = if (at < 0 || boundary.isEmpty()) -1 else text.indexOf("\r\n\r\n", at)
        val end = if (start < 0) -1 else text.indexOf("\r\n--$boundary", start)
        if (end < 0) throw Fail(200, 400, "缺少图片文件")
        val headers = text.substring(at, start)
        val mime = Regex("(?i)content-type:\\s*(\\S+)").find(headers)?.groupValues?.get(1) ?: "application/octet-stream"
        val ext = Regex("filename=\"[^\"]*?(\\.\\w+)\"").find(headers)?.groupValues?.get(1).orEmpty()
        val name = UUID.randomUUID().toString() + ext
        files[name] = mime to bytes.copyOfRange(start + 4, end)
        val host = ex.requestHeaders.getFirst("Host") ?: "localhost:$port"
        return JsonObject().apply { addProperty("url", "http://$host/files/$name") }
    }

    private fun requireBaby(user: User, babyId: String) {
        if (babyId.isNotBlank() && babyId !in user.table("babies")) throw Fail(200, 404, "宝宝不存在")
    }

    private fun out(user: User, table: String, row: JsonObject): JsonObject =
        if (table != "babies") row else row.deepCopy().apply { addProperty("isCurrent", row.str("id") == user.currentBabyId) }

    private fun userJson(user: User) = JsonObject().apply {
        addProperty("id", user.id)
        addProperty("phone", user.phone)
    }

    private fun envelope(code: Int, message: String, data: JsonElement?) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        add("data", data)
    }

    private fun body(ex: HttpExchange): JsonObject =
        runCatching { JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject }
            .getOrElse { throw Fail(200, 400, "请求内容不是 JSON 对象") }

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
        }

    private fun reply(ex: HttpExchange, status: Int, json: JsonElement) =
        send(ex, status, gson.toJson(json).toByteArray(), "application/json; charset=utf-8")

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, mime: String) {
        ex.responseHeaders.set("Content-Type", mime)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun JsonObject.str(key: String): String =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

    private fun List<JsonObject>.toJsonArray() = JsonArray().also { a -> forEach(a::add) }

    private companion object {
        val TABLES = setOf("babies", "records", "special-records", "milestones", "photos", "albums")
        val PAGED = setOf("records", "special-records", "photos")
        /** The field a new or replaced row must carry, per table. */
        val REQUIRED = mapOf(
            "babies" to "nickname",
            "records" to "type",
            "special-records" to "type",
            "milestones" to "title",
            "albums" to "name",
        )
        val PHONE = Regex("1\\d{10}")
        const val MAX_PAGE_SIZE = 200
    }
}
