// Replacement for the app's own config server (it can't be had here): a local HTTP server on the
// loopback address that answers each GET with the config JSON held in the file given to it.
package server

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class ConfigServer(private val file: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { exchange ->
            if (exchange.requestMethod == "GET") {
                val body = file.readBytes()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            } else {
                exchange.sendResponseHeaders(405, -1)
                exchange.close()
            }
        }
        server.start()
    }

    /** Scheme, host and port of this server, for the app's config-server setting. */
    val address: String
        get() = "http://${server.address.hostString}:${server.address.port}"

    override fun close() = server.stop(0)
}
