/*
 * Stand-in for the app's backend server (https://api.backend.example/api/), which cannot be had
 * here: a small HTTP server on loopback doing the work of every endpoint of the app's
 * data/remote/WebService.kt from the seed data (backend-seed.json) and what the app sends.
 * Tests read what the app sent, and alter the data, through this object.
 */
package br.com.ralrenor.interactions.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object Backend {

    const val DEFAULT_TOKEN_LIFETIME_SECONDS = 3600L

    internal val gson = Gson()
    private var server: HttpServer? = null
    private var state = State(Seed.load(gson))

    /** The server's root, e.g. http://127.0.0.1:40123/ (the API is under api/, files under files/). */
    var url: String = ""
        private set

    /**
     * Bearer tokens issued from now on expire after this (wall-clock time); an expired one is
     * answered 401. With 0 even a renewed token is already expired: use [expireTokens] to force a
     * renewal.
     */
    @Volatile
    var tokenLifetimeSeconds: Long = DEFAULT_TOKEN_LIFETIME_SECONDS

    /**
     * While true every connection is closed without an answer, as a dropped network would (OkHttp
     * then fails the call with an IOException, "unexpected end of stream").
     */
    @Volatile
    var offline: Boolean = false

    /**
     * Starts the server once (per class loader) on a free loopback port and points the app at it
     * through the system property "interactions.api.url".
     */
    @Synchronized
    fun start(): Backend {
        if (server == null) {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            http.executor = Executors.newCachedThreadPool { runnable ->
                Thread(runnable, "backend-stand-in").apply { isDaemon = true }
            }
            http.createContext("/") { exchange -> serve(exchange) }
            http.start()
            server = http
            url = "http://127.0.0.1:${http.address.port}/"
        }
        System.setProperty("interactions.api.url", "${url}api/")
        return this
    }

    /** Back to the seed: stored data, issued tokens, pending failures and settings are dropped. */
    @Synchronized
    fun reset() {
        state = State(Seed.load(gson))
        tokenLifetimeSeconds = DEFAULT_TOKEN_LIFETIME_SECONDS
        offline = false
    }

    private val open = AtomicInteger()

    @Volatile
    private var lastClosed = 0L

    /**
     * Waits (5 s at most) until no call has been open for 300 ms, so that a test's late calls end
     * before the next test resets the data.
     */
    fun awaitQuiet() {
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end && (open.get() > 0 || System.currentTimeMillis() - lastClosed < 300)) {
            Thread.sleep(20)
        }
    }

    // What the app sent (copies, oldest first).

    /** Each request to the API as "METHOD path", e.g. "POST auth/refresh". */
    val requests: List<String> get() = synchronized(this) { state.requests.toList() }
    /** Each POST user-near-by body (a list of contacts). */
    val nearByBatches: List<List<Received>> get() = synchronized(this) { state.nearByBatches.toList() }
    val contacts: List<Received> get() = nearByBatches.flatten()
    val deviceLogs: List<Received> get() = synchronized(this) { state.deviceLogs.toList() }
    val deviceInfos: List<Received> get() = synchronized(this) { state.deviceInfos.toList() }
    val scanErrors: List<Received> get() = synchronized(this) { state.scanErrors.toList() }
    val feedbacks: List<Received> get() = synchronized(this) { state.feedbacks.toList() }
    val pushTokens: List<Received> get() = synchronized(this) { state.pushTokens.toList() }
    val termsAcceptances: List<Received> get() = synchronized(this) { state.termsAcceptances.toList() }
    /** Stored vaccine records (id, status, createdAt... added to what the app sent). */
    val vaccines: List<Received> get() = synchronized(this) { state.vaccines.toList() }
    val uploads: List<Upload> get() = synchronized(this) { state.uploads.values.toList() }

    // The data, to read or alter (live objects).

    fun user(login: String): SeedUser = synchronized(this) { state.seed.users.first { it.login == login } }

    fun company(id: String): SeedCompany = synchronized(this) { state.seed.companies.first { it.id == id } }

    /** Marks every bearer token issued so far as expired. */
    @Synchronized
    fun expireTokens() {
        state.tokens.values.forEach { it.expiresAt = 0L }
    }

    /** The next API request (to [path], e.g. "home", or to any when null) is answered with [status] and {"error": [error]}. */
    @Synchronized
    fun failNext(status: Int = 500, error: String = "Erro interno do servidor.", path: String? = null) {
        state.failures.add(Failure(status, error, path))
    }

    /** Sends a new notification to every user of the company; returns its id. */
    @Synchronized
    fun addNotification(companyId: String, title: String, message: String, link: String? = null, imageUrl: String? = null): String {
        val at = now()
        val notification = SeedNotification(
            id = UUID.randomUUID().toString(), companyId = companyId, title = title, message = message,
            link = link, imageUrl = imageUrl, scheduledAt = at, createdAt = at
        )
        state.notifications.add(notification)
        return notification.id
    }

    /** Sets the seconds of use the server holds for the user on a day (yyyy-MM-dd) besides the uploaded logs. */
    @Synchronized
    fun setUsedHistory(login: String, date: String, totalSeconds: Int) {
        state.usedHistory.getOrPut(user(login).id) { sortedMapOf() }[LocalDate.parse(date).toString()] = totalSeconds
    }

    /** Sets a stored vaccine record's status (StatusType value) and rejection text. */
    @Synchronized
    fun setVaccineStatus(id: String, status: Int, rejectedDescription: String? = null) {
        val record = state.vaccines.first { it["id"] == id }.body
        record.addProperty("status", status)
        record.addProperty("rejectedDescription", rejectedDescription)
        record.addProperty("updatedAt", now())
    }

    private fun serve(exchange: HttpExchange) {
        open.incrementAndGet()
        try {
            if (offline) return
            val path = exchange.requestURI.rawPath
            val call = Call(
                method = exchange.requestMethod,
                path = path.removePrefix("/api/"),
                query = query(exchange.requestURI.rawQuery),
                authorization = exchange.requestHeaders.getFirst("Authorization"),
                body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            )
            val answer = synchronized(this) {
                try {
                    when {
                        path.startsWith("/api/") -> state.answer(call, url)
                        call.method == "GET" && path.startsWith("/files/") -> state.file(path.removePrefix("/files/"))
                        else -> Answer.error(404, "Não encontrado.")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Answer.error(500, "Erro interno do servidor.")
                }
            }
            exchange.responseHeaders.add("Content-Type", answer.contentType)
            if (answer.body == null) {
                exchange.sendResponseHeaders(answer.status, -1)
            } else {
                exchange.sendResponseHeaders(answer.status, answer.body.size.toLong())
                exchange.responseBody.write(answer.body)
            }
        } finally {
            exchange.close()
            lastClosed = System.currentTimeMillis()
            open.decrementAndGet()
        }
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val name = it.substringBefore('=')
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
}

/** One JSON object the app sent, with the id of the user whose token sent it. */
class Received(val userId: String, val body: JsonObject) {
    /** A field's value as text (numbers and booleans too), null when absent or null. */
    operator fun get(key: String): String? = body.get(key)?.let {
        when {
            it.isJsonNull -> null
            it.isJsonPrimitive -> it.asString
            else -> it.toString()
        }
    }

    override fun toString() = "$userId $body"
}

/** A file sent to utils/base-64, served at [url]. */
class Upload(val userId: String, val url: String, val bucket: String?, val isPrivate: Boolean, val bytes: ByteArray)
