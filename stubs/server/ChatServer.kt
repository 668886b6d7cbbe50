// Stand-in for the app server (not available here): a small HTTP server on 127.0.0.1 over the
// favorites in favorites.json. Port from the setting chat.server.port (0 = any free port).
package server

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChatServer(private val pageSize: Int = 20, port: Int = Integer.getInteger("chat.server.port", 0)) {
    private val data = JSON.parseObject(read("/favorites.json")!!.decodeToString())
    /** Newest first. */
    val favorites: JSONArray = data.getJSONArray("favorites")
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${http.address.port}/"

    init {
        http.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val body = exchange.requestBody.readBytes().decodeToString()
        val (code, answer) = when {
            path == "/favorites" -> 200 to page(query["page"]!!.toInt()).toJSONString().encodeToByteArray()
            path == "/favorites/delete" -> delete(JSON.parseArray(body, String::class.java))
            path == "/note" && exchange.requestMethod == "GET" -> note(query["key"]!!)?.let { 200 to it.toJSONString() }
                ?: (404 to "note not found")
            path == "/note" -> 200 to save(JSON.parseObject(body))
            path.startsWith("/file/") -> read("/files/" + path.substringAfterLast("/"))?.let { 200 to it } ?: (404 to "no such file")
            else -> 404 to "not found"
        }.let { (code, answer) -> code to (answer as? ByteArray ?: answer.toString().encodeToByteArray()) }
        exchange.sendResponseHeaders(code, answer.size.toLong())
        exchange.responseBody.use { it.write(answer) }
    }

    private fun page(page: Int) = JSONArray(favorites.drop((page - 1) * pageSize).take(pageSize))

    private fun delete(keys: List<String>): Pair<Int, String> {
        val found = favorites.filter { (it as JSONObject).getString("unique_key") in keys }
        if (found.size < keys.size) return 404 to "favorite not found"
        favorites.removeAll(found)
        return 200 to "ok"
    }

    private fun notes() = favorites.map { it as JSONObject }.filter { it.getIntValue("type") == 17 }

    private fun snapshotOf(favorite: JSONObject): JSONObject = favorite.getJSONObject("payload").let {
        it["extra"] as? JSONObject ?: JSON.parseObject(it.getString("extra"))
    }

    /** The note favorite with this key, else the one with this note_no. */
    private fun find(key: String?, noteNo: String) = notes().firstOrNull { it.getString("unique_key") == key }
        ?: notes().firstOrNull { noteNo.isNotEmpty() && snapshotOf(it).getString("note_no") == noteNo }

    /** A note by its favorite's key or by its note_no. */
    private fun note(key: String) = find(key, key)?.let { snapshotOf(it) }

    /** Stores a note in the favorite it came from, or as a new favorite; answers its key. */
    private fun save(request: JSONObject): String {
        val snapshot = request.getJSONObject("snapshot")
        val noteNo = snapshot.getString("note_no").orEmpty()
        val favorite = find(request.getString("key"), noteNo)
            ?: JSONObject(LinkedHashMap(data.getJSONObject("owner"))).also {
                val key = "n" + System.nanoTime()
                if (noteNo.isEmpty()) snapshot["note_no"] = key
                it.putAll(mapOf("type" to 17, "unique_key" to key,
                    "created_at" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())))
                favorites.add(0, it)
            }
        favorite["payload"] = JSONObject(mapOf<String, Any>("extra" to snapshot))
        return favorite.getString("unique_key")
    }

    private fun read(name: String) = ChatServer::class.java.getResource(name)?.readBytes()
}
