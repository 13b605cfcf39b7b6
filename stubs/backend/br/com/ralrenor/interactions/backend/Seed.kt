/*
 * Stand-in for the app's backend server (https://api.backend.example/api/), which cannot be had
 * here: the seed data it starts from, read from the class path resource /backend-seed.json.
 */
package br.com.ralrenor.interactions.backend

import com.google.gson.Gson
import com.google.gson.JsonObject

/** The whole seed file; every property has a default so Gson keeps them when a key is absent. */
class Seed(
    var config: JsonObject = JsonObject(),
    var companies: List<SeedCompany> = listOf(),
    var users: List<SeedUser> = listOf(),
    var tips: List<SeedTip> = listOf(),
    var notifications: List<SeedNotification> = listOf(),
    var files: Map<String, SeedFile> = mapOf()
) {
    companion object {
        fun load(gson: Gson): Seed {
            val text = Seed::class.java.getResourceAsStream("/backend-seed.json")!!
                .bufferedReader(Charsets.UTF_8).use { it.readText() }
            return gson.fromJson(text, Seed::class.java)
        }
    }
}

class SeedCompany(
    var id: String = "",
    var name: String? = null,
    var code: String? = null,
    var logoUrl: String? = null,
    var alertOnLongContact: Boolean? = null,
    var allowMural: Boolean = false,
    var allowFeedback: Boolean = false,
    var vaccinationDiary: Boolean = false,
    var loginLabel: String? = null,
    var dataLabel: String? = null,
    var appHomeText: String? = null,
    var termsOfUseUrl: String? = null,
    var termsOfUseVersion: Int? = null,
    var termsUpdatedAt: String? = null,
    var covidPopupTitle: String? = null,
    var covidPopupContent: String? = null
)

/**
 * A user of a company. bornAt is yyyy-MM-dd. mustAcceptTerms, when absent, is true for a company
 * with terms. usedHistory holds days of use recorded before the seed (daysAgo from today).
 */
class SeedUser(
    var id: String = "",
    var companyId: String = "",
    var login: String = "",
    var bornAt: String = "",
    var name: String? = null,
    var email: String? = null,
    var cellphone: String? = null,
    var profileType: Int = 1,
    var code: String? = null,
    var assetName: String? = null,
    var managerName: String? = null,
    var departmentName: String? = null,
    var profilePictureUrl: String? = null,
    var mustAcceptTerms: Boolean? = null,
    var usedHistory: List<SeedUsedDay> = listOf()
)

class SeedUsedDay(var daysAgo: Int = 0, var totalSeconds: Int = 0)

class SeedTip(
    var id: String = "",
    var iconUrl: String? = null,
    var title: String? = null,
    var text: String? = null
)

/** A notification sent to every user of its company. */
class SeedNotification(
    var id: String = "",
    var companyId: String = "",
    var title: String? = null,
    var message: String? = null,
    var imageUrl: String? = null,
    var link: String? = null,
    var scheduledAt: String? = null,
    var createdAt: String = ""
)

/** A file served under /files/: text, or base64 for binary content. */
class SeedFile(
    var contentType: String = "application/octet-stream",
    var text: String? = null,
    var base64: String? = null
)
