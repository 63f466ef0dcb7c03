/*
 * Turns this run's start link into a config. store keeps the link and launches an IO coroutine
 * that builds the address, downloads it and parses it with AdsData.fromJson. Each parsed config
 * goes into a shared flow that replays the last one, so a collector that subscribes after the
 * fetch still receives it.
 */
package data

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import model.AdsData

/** The config address of this run, and the config fetched from it. */
object LinkState {
    /** When set, replaces the config link's scheme, host and port (the path and query stay). */
    const val CONFIG_SERVER_PROPERTY = "recetagatimi.config.server"

    private var link: String? = null
    private val configs = MutableSharedFlow<AdsData>(replay = 1)

    fun isReady(): Boolean = link != null

    /** Keeps the link and fetches the config it addresses, once, off the main thread. */
    fun store(link: String) {
        this.link = link
        CoroutineScope(Dispatchers.IO).launch {
            try {
                configs.emit(AdsData.fromJson(fetch(address(link))))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun flow(): Flow<AdsData> = configs

    private fun address(link: String): String {
        val server = System.getProperty(CONFIG_SERVER_PROPERTY) ?: return link
        return server.trimEnd('/') + URL(link).file
    }

    private fun fetch(address: String): String {
        val connection = URL(address).openConnection() as HttpURLConnection
        try {
            // Connecting and reading get 15 seconds each; a timeout throws, and the catch in store
            // absorbs it.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
