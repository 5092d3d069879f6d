// A small stand-in for the app's REST backend (ApiService), which is not part of this repository;
// the tests use it. It keeps the JSON list last POSTed to /properties, /clients or /agents and
// returns it on GET.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

/** Serves GET and POST on /properties, /clients and /agents on 127.0.0.1 at a free port. */
class RestBackendStub {
    private val paths = listOf("/properties", "/clients", "/agents")
    private val stored = ConcurrentHashMap<String, ByteArray>()
    private var server: HttpServer? = null

    /** The port the server listens on, known after start(). */
    val port: Int get() = server!!.address.port

    fun start() {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        for (path in paths) s.createContext(path) { handle(path, it) }
        s.start()
        server = s
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** POST stores the body as sent; GET returns the last stored body or "[]". */
    private fun handle(path: String, ex: HttpExchange) {
        ex.use {
            if (it.requestURI.path != path) return it.sendResponseHeaders(404, -1)
            when (it.requestMethod) {
                "POST" -> {
                    stored[path] = it.requestBody.readBytes()
                    it.sendResponseHeaders(204, -1)
                }
                "GET" -> {
                    val body = stored[path] ?: "[]".toByteArray()
                    it.responseHeaders.add("Content-Type", "application/json")
                    it.sendResponseHeaders(200, body.size.toLong())
                    it.responseBody.write(body)
                }
                else -> it.sendResponseHeaders(405, -1)
            }
        }
    }
}
