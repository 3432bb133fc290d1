// Stand-in for the two web services the app asks with Fuel and that can't be had here: the trends
// server (api.imagetrends.example) and the search-suggestion server (suggestqueries.google.com).
// A small HTTP server on 127.0.0.1 answers both, and a Fuel request interceptor, installed by the
// start command and the tests, sends the app's requests for those hosts to it. The app's URLs stay.
package servers

import com.github.kittinunf.fuel.core.FuelManager
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder

object LocalServers {

    /** The words the suggestion server completes from. */
    val WORDS = listOf(
        "cat", "cat drawing", "cat meme", "cats and dogs", "car", "cartoon", "castle",
        "dog", "dog breeds", "dolphin", "dragon", "flower", "flower bouquet", "forest",
        "mountain", "mountain lake", "moon", "ocean", "owl", "panda", "sunset", "sunflower"
    )

    private var server: HttpServer? = null

    /** The trends JSON served at the trends path; a test may change it. */
    @Volatile
    var trendsJson = "{}"

    /** The HTTP status the trends path answers with; a test may set an error status. */
    @Volatile
    var trendsStatus = 200

    val port: Int get() = server!!.address.port

    /** Starts the server once and routes the app's requests for the two hosts to it. */
    @Synchronized
    fun start(trends: String): Int {
        trendsJson = trends
        trendsStatus = 200
        if (server == null) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/api/trend/image/trends") { ex ->
                    ex.respond(trendsStatus, trendsJson)
                }
                createContext("/complete/search") { ex ->
                    val q = ex.requestURI.rawQuery.orEmpty().split("&")
                        .firstOrNull { it.startsWith("q=") }?.let { URLDecoder.decode(it.substring(2), "UTF-8") } ?: ""
                    // Only prefix matches from WORDS are returned, compared with the lowercased
                    // query; Google's suggestion service completes any query.
                    val found = WORDS.filter { q.isNotEmpty() && it.startsWith(q.lowercase()) }
                    val list = found.joinToString(",") { "\"$it\"" }
                    ex.respond(200, "[\"$q\",[$list],[],[],{}]")
                }
                start()
            }
            FuelManager.instance.addRequestInterceptor { next ->
                { request ->
                    if (request.url.host in HOSTS) {
                        request.url = URL("http", "127.0.0.1", port, request.url.file)
                    }
                    next(request)
                }
            }
        }
        return port
    }

    private val HOSTS = setOf("api.imagetrends.example", "suggestqueries.google.com")

    private fun com.sun.net.httpserver.HttpExchange.respond(code: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }
}
