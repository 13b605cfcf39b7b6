/*
 * A function object that updates the release-notes keys in SharedPreferences, but only when moving
 * up to one specific version. It writes both keys in a single edit.
 */
package br.com.ralrenor.interactions.data.local.sharedPref

import android.content.SharedPreferences
import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource.Companion.KEY_RELEASE_NOTES_SHOWN
import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource.Companion.KEY_RELEASE_NOTES_VERSION

// Stores the new release notes version and marks its notes as not yet shown.
internal object ReleaseNotesVersionUpdate : (Int, SharedPreferences) -> Unit {
    override fun invoke(newVersion: Int, sharedPreferences: SharedPreferences) {
        // A missing key reads as 0.
        val currentVersion =
            sharedPreferences.getInt(KEY_RELEASE_NOTES_VERSION, 0)

        // With a stored 0 and a newVersion of 103200, both keys are written. A stored 103200, or
        // any other newVersion, leaves preferences unchanged. apply() saves asynchronously.
        if (newVersion > currentVersion && newVersion == 103200) {
            sharedPreferences.edit()?.apply {
                putInt(KEY_RELEASE_NOTES_VERSION, newVersion)
                putBoolean(KEY_RELEASE_NOTES_SHOWN, false)
                apply()
            }
        }
    }
}
