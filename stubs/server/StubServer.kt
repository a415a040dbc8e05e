// Stands in for the real servers, on this machine: the configuration server, the analytics host
// and the YS server.
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Answers the given domains to the configuration requests; prints and keeps a line for each request.
 */
class StubServer(var domains: List<String>, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val banned = CopyOnWriteArrayList<String>()
    val lines = CopyOnWriteArrayList<String>()
    val port get() = server.address.port

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        val token = exchange.requestHeaders.getFirst("X-Application-Token")
        val line = "${exchange.requestMethod} ${exchange.requestHeaders.getFirst("Host")}${exchange.requestURI}" +
            (if (token != null) " token=$token" else "") + (if (body.isNotEmpty()) " $body" else "")
        println("stub server: $line")
        lines += line
        @Suppress("UNCHECKED_CAST")
        val json = if (body.startsWith("{")) Gson().fromJson(body, Map::class.java) as Map<String, Any?> else emptyMap()
        val (status, answer) = when (exchange.requestURI.path) {
            "/get-app-config" -> {
                if (exchange.requestMethod == "POST") banned += (json["domains"] as? List<*>).orEmpty().map { "$it" }
                if (token.isNullOrEmpty()) 400 to "{}"
                else 200 to Gson().toJson(mapOf("data" to mapOf("domains" to domains.filter { it !in banned })))
            }
            "/get-url" -> 200 to Gson().toJson(mapOf("result" to mapOf("url" to
                "https://ys-site.example/${json["projectId"]}?uuid=${json["token"]}&user=${json["userId"] ?: ""}")))
            "/firebase", "/guid" ->
                (if (json.isNotEmpty() && json.values.all { "${it ?: ""}".isNotEmpty() }) 200 else 400) to "{}"
            "/analytics" -> 200 to "ok"
            else -> 404 to ""
        }
        val bytes = answer.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
