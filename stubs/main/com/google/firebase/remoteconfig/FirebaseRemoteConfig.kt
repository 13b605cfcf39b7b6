/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig (firebase-config cannot run beside
 * the firebase-common served here), with the members RemoteConfig calls. fetch reads the values
 * from the properties file named by the JVM system property "interactions.remote.config" (no
 * property: no values; a file that cannot be read: a failed fetch), activate makes the fetched
 * values current and getString reads them, "" when absent.
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.util.Properties

class FirebaseRemoteConfig private constructor() {

    companion object {
        const val SOURCE_PROPERTY = "interactions.remote.config"

        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }

    private var fetched: Map<String, String>? = null

    private var active: Map<String, String> = emptyMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    /**
     * The cache expiration is not used: every fetch reads the source again.
     */
    @Synchronized
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> {
        val path = System.getProperty(SOURCE_PROPERTY)
        return try {
            val properties = Properties()
            if (path != null) {
                File(path).reader(Charsets.UTF_8).use { properties.load(it) }
            }
            fetched = properties.stringPropertyNames().associateWith { properties.getProperty(it) }
            Tasks.forResult(null)
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    /**
     * Answers true when fetched values became current, false when there was nothing new to
     * activate.
     */
    @Synchronized
    fun activate(): Task<Boolean> {
        val values = fetched ?: return Tasks.forResult(false)
        active = values
        fetched = null
        return Tasks.forResult(true)
    }

    @Synchronized
    fun getString(key: String): String = active[key] ?: ""
}
