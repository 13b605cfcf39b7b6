/*
 * Stand-in for the app's backend server (https://api.backend.example/api/), which cannot be had
 * here: its data and the work of each endpoint of the app's data/remote/WebService.kt.
 */
package br.com.ralrenor.interactions.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Date
import java.util.SortedMap
import java.util.TimeZone
import java.util.UUID

/** A contact closer than this many metres counts as a risk in the home's totalizers. */
private const val RISK_DISTANCE = 2.0

/** Days before today that the home's used history and totalizers cover (with today). */
private const val HOME_DAYS = 7L

internal class Call(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val authorization: String?,
    val body: String
)

internal class Answer(val status: Int, val body: ByteArray?, val contentType: String = "application/json; charset=utf-8") {
    companion object {
        fun json(element: JsonElement, status: Int = 200) = Answer(status, Backend.gson.toJson(element).toByteArray())
        fun error(status: Int, message: String) = json(JsonObject().apply { addProperty("error", message) }, status)
        val noContent = Answer(204, null)
    }
}

/** Thrown by an endpoint to answer [status] with {"error": message}. */
internal class Refusal(val status: Int, message: String) : Exception(message)

internal class Failure(val status: Int, val error: String, val path: String?)

internal class Token(val userId: String, var expiresAt: Long)

/** Now as the server writes dates: UTC, yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. */
internal fun now(): String = serverDate(Date())

private fun serverDate(date: Date): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

/** Dates the app sends: its offset written -03:00 (Android) or -0300 (the JVM's SimpleDateFormat). */
private val offsetDateFormats = listOf(
    DateTimeFormatter.ISO_OFFSET_DATE_TIME,
    DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx")
)

private fun JsonObject.text(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

private fun JsonObject.number(key: String): Double? =
    get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asDouble

/** Everything the server holds, from the seed and from what the app sent. */
internal class State(val seed: Seed) {
    val notifications = seed.notifications.toMutableList()
    val tokens = HashMap<String, Token>()
    val refreshTokens = HashMap<String, String>()
    val failures = ArrayList<Failure>()
    val requests = ArrayList<String>()
    val nearByBatches = ArrayList<List<Received>>()
    val deviceLogs = ArrayList<Received>()
    val deviceInfos = ArrayList<Received>()
    val scanErrors = ArrayList<Received>()
    val feedbacks = ArrayList<Received>()
    val pushTokens = ArrayList<Received>()
    val termsAcceptances = ArrayList<Received>()
    val vaccines = ArrayList<Received>()
    val uploads = LinkedHashMap<String, Upload>()
    /** Seconds of use per user and day (yyyy-MM-dd) held besides the uploaded logs. */
    val usedHistory = HashMap<String, SortedMap<String, Int>>()

    init {
        val today = LocalDate.now()
        seed.users.forEach { user ->
            if (user.mustAcceptTerms == null) {
                user.mustAcceptTerms = !company(user).termsOfUseUrl.isNullOrEmpty()
            }
            user.usedHistory.forEach {
                usedHistory.getOrPut(user.id) { sortedMapOf() }[today.minusDays(it.daysAgo.toLong()).toString()] = it.totalSeconds
            }
        }
    }

    private lateinit var base: String

    fun answer(call: Call, base: String): Answer {
        this.base = base
        requests.add("${call.method} ${call.path}")
        failures.firstOrNull { it.path == null || it.path == call.path }?.let {
            failures.remove(it)
            return Answer.error(it.status, it.error)
        }
        return try {
            route(call)
        } catch (refusal: Refusal) {
            Answer.error(refusal.status, refusal.message.orEmpty())
        }
    }

    private fun route(call: Call): Answer = when ("${call.method} ${call.path}") {
        "POST auth" -> login(call.json())
        "POST auth/refresh" -> refresh(call.json())
        "GET company/selectives" -> Answer.json(JsonArray().apply { seed.companies.forEach { add(companyItemJson(it)) } })
        else -> {
            val user = bearer(call)
            when ("${call.method} ${call.path}") {
                "GET auth/me" -> Answer.json(userJson(user))
                "PUT user/terms-accepted" -> {
                    termsAcceptances.add(Received(user.id, call.json()))
                    user.mustAcceptTerms = false
                    Answer.noContent
                }
                "GET tip" -> Answer.json(tipsJson())
                "GET user/notifications" -> Answer.json(newsJson(user, call.query))
                "GET home" -> Answer.json(homeJson(user))
                "GET user-vaccine/mine" -> Answer.json(JsonArray().apply {
                    vaccines.filter { it.userId == user.id }.reversed().forEach { add(it.body.deepCopy()) }
                })
                "POST user-vaccine" -> {
                    vaccines.add(Received(user.id, vaccineRecord(user, call.json())))
                    Answer.noContent
                }
                "POST user-near-by" -> {
                    nearByBatches.add(call.jsonObjects().map { Received(user.id, it) })
                    Answer.noContent
                }
                "POST user-device-log" -> store(deviceLogs, call.jsonObjects().map { Received(user.id, it) })
                "POST user/device-info" -> store(deviceInfos, listOf(Received(user.id, call.json())))
                "POST scan-error" -> store(scanErrors, listOf(Received(user.id, call.json())))
                "POST user-feedback" -> store(feedbacks, listOf(Received(user.id, call.json())))
                "PUT user/change-push-token" -> store(pushTokens, listOf(Received(user.id, call.json())))
                "POST utils/base-64" -> Answer.json(JsonObject().apply { addProperty("url", upload(user, call.json()).url) })
                else -> {
                    if (call.method == "PUT" && call.path.startsWith("user/")) {
                        Answer.json(updateUser(user, call.path.removePrefix("user/"), call.json()))
                    } else {
                        Answer.error(404, "Rota não encontrada.")
                    }
                }
            }
        }
    }

    private fun store(list: MutableList<Received>, received: List<Received>): Answer {
        list.addAll(received)
        return Answer.noContent
    }

    private fun Call.json(): JsonObject = try {
        Backend.gson.fromJson(body, JsonElement::class.java)?.takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: RuntimeException) {
        null
    } ?: throw Refusal(400, "Requisição inválida.")

    /** A body that is one object or a list of objects. */
    private fun Call.jsonObjects(): List<JsonObject> {
        val element = try {
            Backend.gson.fromJson(body, JsonElement::class.java)
        } catch (e: RuntimeException) {
            null
        }
        return when {
            element == null -> throw Refusal(400, "Requisição inválida.")
            element.isJsonArray && element.asJsonArray.all { it.isJsonObject } -> element.asJsonArray.map { it.asJsonObject }
            element.isJsonObject -> listOf(element.asJsonObject)
            else -> throw Refusal(400, "Requisição inválida.")
        }
    }

    // Session

    private fun login(request: JsonObject): Answer {
        val company = seed.companies.firstOrNull { it.id == request.text("companyId") }
            ?: throw Refusal(400, "Empresa não encontrada.")
        val login = request.text("login")?.trim()
        val bornAt = request.text("bornAt")?.let { birthDate(it) }
        val user = seed.users.firstOrNull { it.companyId == company.id && it.login == login && it.bornAt == bornAt }
            ?: throw Refusal(400, "Login ou data de nascimento inválidos.")
        return Answer.json(issueTokens(user.id))
    }

    /** yyyy-MM-dd from yyyy-MM-dd (with or without a time after it) or dd/MM/yyyy. */
    private fun birthDate(text: String): String =
        Regex("""(\d{2})/(\d{2})/(\d{4})""").matchEntire(text.trim())?.destructured?.let { (day, month, year) -> "$year-$month-$day" }
            ?: text.trim().take(10)

    private fun refresh(request: JsonObject): Answer {
        val userId = refreshTokens.remove(request.text("refreshToken").orEmpty())
            ?: throw Refusal(401, "Sessão inválida. Entre novamente.")
        return Answer.json(issueTokens(userId))
    }

    private fun issueTokens(userId: String): JsonObject {
        val token = UUID.randomUUID().toString()
        val refreshToken = UUID.randomUUID().toString()
        tokens[token] = Token(userId, Date().time + Backend.tokenLifetimeSeconds * 1000)
        refreshTokens[refreshToken] = userId
        return JsonObject().apply {
            addProperty("token", token)
            addProperty("refreshToken", refreshToken)
        }
    }

    private fun bearer(call: Call): SeedUser {
        val token = call.authorization?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.let { tokens[it] }
        if (token == null || Date().time >= token.expiresAt) {
            throw Refusal(401, "Sessão expirada.")
        }
        return seed.users.first { it.id == token.userId }
    }

    // Users and companies

    private fun company(user: SeedUser) = seed.companies.first { it.id == user.companyId }

    private fun withBase(url: String?) = url?.replace("{base}", base)

    private fun companyItemJson(company: SeedCompany) = JsonObject().apply {
        addProperty("id", company.id)
        addProperty("name", company.name)
        addProperty("code", company.code)
        add("translation", JsonObject().apply {
            addProperty("loginLabel", company.loginLabel)
            addProperty("dataLabel", company.dataLabel)
        })
    }

    private fun companyJson(company: SeedCompany) = JsonObject().apply {
        addProperty("id", company.id)
        addProperty("name", company.name)
        addProperty("logoUrl", withBase(company.logoUrl))
        addProperty("code", company.code)
        add("translation", JsonObject().apply {
            addProperty("appHomeText", company.appHomeText)
            addProperty("termsOfUseUrl", withBase(company.termsOfUseUrl))
            addProperty("termsOfUseVersion", company.termsOfUseVersion)
            addProperty("updatedAt", company.termsUpdatedAt)
            addProperty("covidPopupTitle", company.covidPopupTitle)
            addProperty("covidPopupContent", company.covidPopupContent)
        })
        addProperty("alertOnLongContact", company.alertOnLongContact)
        addProperty("allowMural", company.allowMural)
        addProperty("allowFeedback", company.allowFeedback)
        addProperty("vaccinationDiary", company.vaccinationDiary)
    }

    private fun userJson(user: SeedUser) = JsonObject().apply {
        addProperty("id", user.id)
        addProperty("name", user.name)
        addProperty("email", user.email)
        addProperty("cellphone", user.cellphone)
        addProperty("profileType", user.profileType)
        addProperty("companyId", user.companyId)
        addProperty("login", user.login)
        addProperty("bornAt", user.bornAt)
        add("company", companyJson(company(user)))
        addProperty("assetName", user.assetName)
        addProperty("managerName", user.managerName)
        addProperty("departmentName", user.departmentName)
        addProperty("profilePictureUrl", withBase(user.profilePictureUrl))
        add("config", seed.config.deepCopy())
        addProperty("code", user.code)
        addProperty("mustAcceptTerms", user.mustAcceptTerms)
    }

    private fun updateUser(user: SeedUser, id: String, request: JsonObject): JsonObject {
        if (id != user.id) {
            throw Refusal(403, "Sem permissão para alterar este usuário.")
        }
        (request.text("profilePictureUrl") ?: request.text("url"))?.let { user.profilePictureUrl = it }
        return userJson(user)
    }

    // Contents

    private fun tipsJson() = JsonObject().apply {
        addProperty("count", seed.tips.size)
        add("rows", JsonArray().apply {
            seed.tips.forEach { tip ->
                add(JsonObject().apply {
                    addProperty("id", tip.id)
                    add("translation", JsonObject().apply {
                        addProperty("title", tip.title)
                        addProperty("text", tip.text)
                    })
                    addProperty("iconUrl", withBase(tip.iconUrl))
                })
            }
        })
    }

    /** The user's notifications, pageSize a page; offset is the page number, from 0. */
    private fun newsJson(user: SeedUser, query: Map<String, String>): JsonObject {
        val pageSize = query["pageSize"]?.toIntOrNull() ?: 10
        val page = query["offset"]?.toIntOrNull() ?: 0
        val ascending = query["desc"] == "false"
        val mine = notifications.filter { it.companyId == user.companyId }
            .sortedBy { if (query["orderBy"] == "scheduledAt") it.scheduledAt.orEmpty() else it.createdAt }
            .let { if (ascending) it else it.reversed() }
        return JsonObject().apply {
            addProperty("count", mine.size)
            add("rows", JsonArray().apply {
                mine.drop(page * pageSize).take(pageSize).forEach { notification ->
                    add(JsonObject().apply {
                        addProperty("id", "${notification.id}-${user.id}")
                        addProperty("sentAt", notification.scheduledAt ?: notification.createdAt)
                        add("notification", JsonObject().apply {
                            addProperty("id", notification.id)
                            addProperty("title", notification.title)
                            addProperty("message", notification.message)
                            addProperty("imageUrl", withBase(notification.imageUrl))
                            addProperty("link", withBase(notification.link))
                            addProperty("scheduledAt", notification.scheduledAt)
                        })
                        addProperty("createdAt", notification.createdAt)
                        addProperty("notificationId", notification.id)
                    })
                }
            })
        }
    }

    /**
     * Today and the seven days before it: seconds of use per day (END_SCAN logs' counters, by the
     * day written in their actionAt, plus the held history), their sum, and the contacts sent with
     * those closer than RISK_DISTANCE.
     */
    private fun homeJson(user: SeedUser): JsonObject {
        val today = LocalDate.now()
        val first = today.minusDays(HOME_DAYS)
        fun inWeek(day: String?) = day?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?.let { !it.isBefore(first) && !it.isAfter(today) } ?: false

        val days = sortedMapOf<String, Int>()
        usedHistory[user.id]?.forEach { (day, seconds) -> days[day] = seconds }
        deviceLogs.filter { it.userId == user.id && it.body.number("logAction")?.toInt() == 2 }.forEach {
            val day = it["actionAt"].orEmpty().take(10)
            days[day] = (days[day] ?: 0) + (it.body.number("counter")?.toInt() ?: 0)
        }
        val week = days.filterKeys { inWeek(it) }
        val contacts = nearByBatches.flatten().filter { it.userId == user.id && inWeek(it["operationAt"]?.take(10)) }

        return JsonObject().apply {
            addProperty("totalSeconds", week.values.sum())
            add("usedHistory", JsonArray().apply {
                week.forEach { (day, seconds) ->
                    add(JsonObject().apply {
                        addProperty("totalSeconds", seconds)
                        addProperty("date", day)
                    })
                }
            })
            add("totalizers", JsonObject().apply {
                addProperty("total", contacts.size)
                addProperty("totalRisk", contacts.count { (it.body.number("distance") ?: Double.MAX_VALUE) < RISK_DISTANCE })
            })
        }
    }

    // Vaccines and files

    /** What the app sent, stored pending, its dates written as the server writes them. */
    private fun vaccineRecord(user: SeedUser, request: JsonObject): JsonObject = request.deepCopy().apply {
        listOf("getVaccine", "vaccineExpiration").forEach { key ->
            text(key)?.let { date ->
                offsetDateFormats.firstNotNullOfOrNull { format -> runCatching { OffsetDateTime.parse(date, format) }.getOrNull() }
                    ?.let { addProperty(key, serverDate(Date.from(it.toInstant()))) }
            }
        }
        addProperty("id", UUID.randomUUID().toString())
        addProperty("userId", user.id)
        addProperty("status", 1)
        remove("rejectedDescription")
        addProperty("createdBy", user.id)
        addProperty("updatedBy", user.id)
        addProperty("createdAt", now())
        addProperty("updatedAt", now())
    }

    private fun upload(user: SeedUser, request: JsonObject): Upload {
        val bytes = try {
            Base64.getMimeDecoder().decode(request.text("file").orEmpty().substringAfter("base64,"))
        } catch (e: IllegalArgumentException) {
            null
        }
        if (bytes == null || bytes.isEmpty()) {
            throw Refusal(400, "Arquivo inválido.")
        }
        val bucket = request.text("bucket")
        val extension = when {
            bytes.size > 3 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte() -> "png"
            bytes.size > 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "jpg"
            else -> "bin"
        }
        val name = "${bucket ?: "files"}/${UUID.randomUUID()}.$extension"
        val upload = Upload(user.id, "${base}files/$name", bucket, request.get("isPrivate")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false, bytes)
        uploads[name] = upload
        return upload
    }

    fun file(name: String): Answer {
        uploads[name]?.let {
            return Answer(200, it.bytes, if (name.endsWith(".png")) "image/png" else "image/jpeg")
        }
        val file = seed.files[name] ?: return Answer.error(404, "Arquivo não encontrado.")
        val bytes = file.base64?.let { Base64.getMimeDecoder().decode(it) } ?: file.text.orEmpty().toByteArray()
        return Answer(200, bytes, file.contentType)
    }
}
