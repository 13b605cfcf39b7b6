/*
 * Reads version-control flags from Firebase Remote Config and turns them into a VersionBlockMode
 * for a listener. initializeRemoteConfig must run first: it applies default settings and rewrites
 * the shared versionName into the key suffix that updateVersionsFlags looks up. fetchVersionMode
 * fetches and activates remote values, then passes them to updateVersionsFlags, whose result goes
 * to the listener. The companion's mApkLink is shared state that each update overwrites.
 */
package br.com.ralrenor.interactions.mechanism.firebase.remote

import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.mechanism.MPI_RELEASE_NOTES_ANDROID
import br.com.ralrenor.interactions.mechanism.RELEASE_NOTES_ANDROID_VERSION
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class RemoteConfig(private val sessionDataSource: SessionDataSource) {

    private val TAG = this::class.java.simpleName
    /**
     * Minimum fetch interval in seconds: 15 * 60 = 900, so values fetched less than 15 minutes ago
     * are served from cache.
     */
    private val CACHE_EXPIRATION_TIME: Long = 15 * 60

    companion object {
        /**
         * Shared by all instances and replaced by the remote apk_link value on every update, even
         * when the remote value is empty.
         */
        var mApkLink = "https://play.google.com/store/apps/details?id=br.com.ralrenor.interactions"

        // Transform version 1.3.0-release => 1_3_0 for fetch firebase rule
        private var versionName: String = "1.3.2"

        /**
         * Call this before updateVersionsFlags, or the lookup key keeps its dots. Calling it again
         * changes nothing, since no dots or suffixes remain. For example, 1.3.2-Release becomes
         * 1.3.2-release, then 1.3.2, then 1_3_2.
         */
        fun initializeRemoteConfig() {

            // configure firebase instance
            val instance = FirebaseRemoteConfig.getInstance()
            // No setting is overridden, so the Firebase defaults apply.
            val config = FirebaseRemoteConfigSettings.Builder()
                .build()
            instance.setConfigSettingsAsync(config)

            // Configure version name
            versionName = versionName
                .toLowerCase()
                .replace("-release", "").trim()

            versionName = versionName
                .toLowerCase()
                .replace("-debug", "").trim()

            // Transform 1.3.0 => 1_3_0
            versionName = versionName.replace("\\.".toRegex(), "_")
        }
    }

    /**
     * Fetch Version Mode from Firebase Remote Config Server
     * @param onFetchVersionListener listener callback with version status
     */
    fun fetchVersionMode(onFetchVersionListener: OnFetchVersionListener?) {
        // Firebase instance
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        // Fetching alone does not change what getString returns; only the activate call below
        // makes new values visible.
        firebaseRemoteConfig.fetch(
            CACHE_EXPIRATION_TIME
        )
            .addOnCompleteListener(OnCompleteListener<Void> {
                // This runs even when fetch failed, so the listener still gets a mode built from
                // the values that were already active.
                firebaseRemoteConfig.activate()
                    .addOnCompleteListener(OnCompleteListener<Boolean> { task ->
                        // Callback version Mode
                        onFetchVersionListener?.onVersionFetch(
                            updateVersionsFlags(firebaseRemoteConfig)
                        )
                    }).addOnFailureListener { e ->
                        // Failures are only logged: the complete listener answers on both outcomes,
                        // so one answer routes.
                        e.printStackTrace()
                    }
            }).addOnFailureListener { e ->
                e.printStackTrace()
            }
    }

    /**
     * Update flags with new version
     */
    internal fun updateVersionsFlags(firebaseRemoteConfig: FirebaseRemoteConfig): VersionBlockMode {

        mApkLink = firebaseRemoteConfig.getString("apk_link")

        val releaseNotes = firebaseRemoteConfig.getString(MPI_RELEASE_NOTES_ANDROID)
        val releaseNotesVersion = firebaseRemoteConfig.getString(RELEASE_NOTES_ANDROID_VERSION)

        // Looks up a key for this build, such as android_mpi_1_3_2. Any value other than the three
        // below, including the empty value of a missing key, falls through to UPDATED.
        when (firebaseRemoteConfig.getString("android_mpi_$versionName")) {
            "MAINTENANCE" -> return VersionBlockMode.MAINTENANCE

            "WARNING" -> return VersionBlockMode.WARNING

            "BLOCK" -> return VersionBlockMode.BLOCK
        }
        // Release notes are stored only on the UPDATED path, because the three blocking modes
        // return before this point.
        sessionDataSource.saveReleaseNotes(releaseNotes)
        // A non-numeric or empty version such as "abc" is stored as null, while "7" is stored as
        // 7.
        sessionDataSource.setReleaseNoteVersion(releaseNotesVersion.toIntOrNull())
        // Return Version Mode
        return VersionBlockMode.UPDATED
    }
}
