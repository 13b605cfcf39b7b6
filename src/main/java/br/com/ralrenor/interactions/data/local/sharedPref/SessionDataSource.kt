/*
 * Keeps the app's session state in a private SharedPreferences file named "preferences": auth
 * token, user, sync dates and counters, feature flags, work days, home content, Bluetooth events
 * and release notes. Objects are stored as Gson JSON strings, and standalone dates as strings in
 * DATE_SERVER_FORMAT. Four MutableLiveData fields mirror the sync dates, home content and
 * Bluetooth events; init seeds them from storage and the matching save methods post new values.
 * All access goes through a nullable preferences handle, so without an application context writes
 * are dropped and reads return null, empty or false defaults. logout wipes both the preferences
 * and every table of the injected database.
 */
package br.com.ralrenor.interactions.data.local.sharedPref

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData

import br.com.ralrenor.interactions.AppApplication
import br.com.ralrenor.interactions.data.local.database.AppDataBase
import br.com.ralrenor.interactions.data.model.WorkDay
import br.com.ralrenor.interactions.data.model.WorkDayList
import br.com.ralrenor.interactions.data.model.buildWorkDaysList
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.data.remote.model.BluetoothEventList
import br.com.ralrenor.interactions.data.remote.model.HomeContent
import br.com.ralrenor.interactions.data.remote.model.ReleaseNotes
import br.com.ralrenor.interactions.data.remote.model.TokenResponse
import br.com.ralrenor.interactions.data.remote.model.UserResponse
import br.com.ralrenor.interactions.mechanism.DATE_SERVER_FORMAT
import br.com.ralrenor.interactions.mechanism.DATE_SERVER_FORMAT_TIMEZONE
import br.com.ralrenor.interactions.mechanism.extensions.safeLet
import br.com.ralrenor.interactions.mechanism.extensions.toDate
import br.com.ralrenor.interactions.mechanism.extensions.toFormat

import com.google.gson.GsonBuilder

import java.util.Date
import java.util.Locale

import org.koin.core.KoinComponent
import org.koin.core.inject

class SessionDataSource : KoinComponent {

    /**
     * This Gson instance uses DATE_SERVER_FORMAT_TIMEZONE for Date fields inside serialized
     * objects. The standalone sync and service dates use DATE_SERVER_FORMAT through
     * toFormat/toDate instead, so the two stored forms are not interchangeable.
     */
    private val gson = GsonBuilder().setDateFormat(DATE_SERVER_FORMAT_TIMEZONE).create()
    /**
     * This is resolved once, at construction. If AppApplication.context is null then, the handle
     * stays null for the life of this instance, even if the context appears later.
     */
    private val sharedPreferences: SharedPreferences? =
        AppApplication.context?.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    /**
     * Koin resolves this lazily on first access. Only logout touches it, through dropDatabase.
     */
    private val appDataBase: AppDataBase by inject()

    /**
     * These streams mirror stored values for observers. logout does not reset them, so they keep
     * their last posted values until the next save or clear.
     */
    val lastSyncLiveData = MutableLiveData<Date>()
    val lastForcedSyncData = MutableLiveData<Date>()
    val homeContentLiveData = MutableLiveData<HomeContent>()
    val bluetoothEventsLiveData = MutableLiveData<List<BluetoothEvent>>()

    companion object {
        private const val KEY_BLUETOOTH_EVENT_LIST: String = "KEY_BLUETOOTH_EVENT_LIST"
        private const val KEY_WORK_DAY_LIST: String = "KEY_WORK_DAY_LIST"
        private const val KEY_SHOW_RATE_DIALOG: String = "KEY_SHOW_RATE_DIALOG"
        private const val KEY_AMOUNT_SYNCHRONIZED: String = "KEY_AMOUNT_SYNCHRONIZED"
        private const val KEY_LAST_SYNC_AT: String = "KEY_LAST_SYNC_AT"
        private const val KEY_LAST_FORCE_SYNC_AT: String = "KEY_LAST_FORCE_SYNC_AT"
        private const val KEY_ALREADY_RATE: String = "KEY_ALREADY_RATE"
        private const val KEY_USER: String = "KEY_USER"
        private const val KEY_TOKEN: String = "KEY_TOKEN"
        private const val KEY_START_SERVICE_DATE: String = "KEY_START_SERVICE_DATE"
        private const val KEY_SERVICE_START_CONTROL: String = "KEY_SERVICE_START_CONTROL"
        private const val KEY_TOAST_ENABLED: String = "KEY_TOAST_ENABLED"
        private const val KEY_ACCEPTED_TERMS = "KEY_ACCEPTED_TERMS"
        private const val KEY_UPDATED_PUSH_TOKEN: String = "KEY_UPDATED_PUSH_TOKEN"
        private const val KEY_HOME_CONTENT = "KEY_HOME_CONTENT"
        private const val KEY_SOUND_ALERT_ENABLED = "KEY_SOUND_ALERT_ENABLED"
        private const val KEY_RELEASE_NOTES = "KEY_RELEASE_NOTES"
        // These two keys are internal rather than private, so other code in the module can refer
        // to them.
        internal const val KEY_RELEASE_NOTES_VERSION = "KEY_RELEASE_NOTES_VERSION"
        internal const val KEY_RELEASE_NOTES_SHOWN = "KEY_RELEASE_NOTES_SHOWN"
    }

    /**
     * postValue hands each value to the main thread asynchronously. Observers that attach later
     * still receive the values read from storage here.
     */
    init {
        lastSyncLiveData.postValue(getLastSyncDate())
        lastForcedSyncData.postValue(getLastForcedSyncDate())
        homeContentLiveData.postValue(getHomeContent())
        bluetoothEventsLiveData.postValue(getBluetoothEventList())
    }

    /**
     * apply writes the cleared preferences to disk asynchronously, but the in-memory values are
     * empty at once. The database is then cleared in the same call.
     */
    fun logout() {
        sharedPreferences?.edit()?.let { editor ->
            editor.clear()
            editor.apply()
        }

        dropDatabase()
    }

    private fun dropDatabase() {
        appDataBase.clearAllTables()
    }

    fun setPushToken(pushToken: String) {
        sharedPreferences?.edit()?.let {
            it.putString(KEY_UPDATED_PUSH_TOKEN, pushToken)
            it.apply()
        }
    }

    fun getPushToken(): String {
        return sharedPreferences?.getString(KEY_UPDATED_PUSH_TOKEN, "") ?: ""
    }

    /**
     * The token and refresh token share one JSON entry, a serialized TokenResponse. Malformed JSON
     * makes fromJson throw, and nothing here catches it.
     */
    fun getToken(): String? {
        sharedPreferences?.getString(KEY_TOKEN, null)?.let {
            return gson.fromJson(it, TokenResponse::class.java)?.token
        }

        return null
    }

    fun getRefreshToken(): String? {
        sharedPreferences?.getString(KEY_TOKEN, null)?.let {
            return gson.fromJson(it, TokenResponse::class.java)?.refreshToken
        }

        return null
    }

    /**
     * Replaces the whole entry, so the token and refresh token are always overwritten together.
     */
    fun saveToken(token: TokenResponse) {
        sharedPreferences?.edit()?.let {
            it.putString(KEY_TOKEN, gson.toJson(token))
            it.apply()
        }
    }

    fun saveUser(user: UserResponse) {
        sharedPreferences?.edit()?.let {
            it.putString(KEY_USER, gson.toJson(user))
            it.apply()
        }
    }

    fun getUser(): UserResponse? {
        sharedPreferences?.getString(KEY_USER, null)?.let {
            return gson.fromJson(it, UserResponse::class.java)
        }
        return null
    }

    /**
     * Observers get the exact Date passed in. A later getLastSyncDate returns only what survives
     * formatting and parsing with DATE_SERVER_FORMAT.
     */
    fun saveLastSyncDate(date: Date) {
        sharedPreferences?.edit()?.let {
            it.putString(KEY_LAST_SYNC_AT, date.toFormat(DATE_SERVER_FORMAT))
            it.apply()
        }
        lastSyncLiveData.postValue(date)
    }

    fun getLastSyncDate(): Date? {
        sharedPreferences?.getString(KEY_LAST_SYNC_AT, null)?.let {
            return it.toDate(DATE_SERVER_FORMAT)
        }
        return null
    }

    fun saveLastForcedSyncDate(date: Date) {
        sharedPreferences?.edit()?.let {
            it.putString(KEY_LAST_FORCE_SYNC_AT, date.toFormat(DATE_SERVER_FORMAT))
            it.apply()
        }
        lastForcedSyncData.postValue(date)
    }

    fun getLastForcedSyncDate(): Date? {
        sharedPreferences?.getString(KEY_LAST_FORCE_SYNC_AT, null)?.let {
            return it.toDate(DATE_SERVER_FORMAT)
        }
        return null
    }


    /**
     * Unlike the sync dates, no LiveData is posted here.
     */
    fun saveStartServiceDate(date: Date) {
        sharedPreferences?.edit()?.let {
            it.putString(KEY_START_SERVICE_DATE, date.toFormat(DATE_SERVER_FORMAT))
            it.apply()
        }
    }

    fun getStartServiceDate(): Date? {
        sharedPreferences?.getString(KEY_START_SERVICE_DATE, null)?.let {
            return it.toDate(DATE_SERVER_FORMAT)
        }
        return null
    }

    /**
     * Returns Unit when the key was removed, or null when no preferences are available.
     */
    fun clearStartService(): Unit? {
        return sharedPreferences?.edit()?.remove(KEY_START_SERVICE_DATE)?.apply()
    }

    /**
     * apply updates the in-memory map immediately, so the later read already sees the new value.
     * For example, stored false becomes true and true is returned. Without preferences nothing is
     * written and false is returned.
     */
    fun toggleToastEnabled(): Boolean {
        sharedPreferences?.edit()?.let {
            val currentMode = isToastEnabled()
            it.putBoolean(KEY_TOAST_ENABLED, !currentMode)
            it.apply()
        }

        return isToastEnabled()
    }

    fun isToastEnabled(): Boolean {
        return sharedPreferences?.getBoolean(KEY_TOAST_ENABLED, false) ?: false
    }

    fun setIsUserAcceptedTerms(accepted: Boolean) {
        sharedPreferences?.edit()?.let {
            it.putBoolean(KEY_ACCEPTED_TERMS, accepted)
            it.apply()
        }
    }

    fun isUserAcceptedTerms(): Boolean {
        return sharedPreferences?.getBoolean(KEY_ACCEPTED_TERMS, false) ?: false
    }

    /**
     * This is a read-then-write without locking, so concurrent callers can lose increments. A
     * negative count subtracts. For example, stored 5 plus 3 stores 8; a sum past Int.MAX_VALUE
     * wraps to a negative value.
     */
    fun addSyncCount(count: Int) {
        sharedPreferences?.edit()?.let {
            val synced = getSyncCount() + count
            it.putInt(KEY_AMOUNT_SYNCHRONIZED, synced)
            it.apply()
        }
    }

    fun getSyncCount(): Int {
        return sharedPreferences?.getInt(KEY_AMOUNT_SYNCHRONIZED, 0) ?: 0
    }

    fun saveStartServiceControlDate(date: Date) {
        sharedPreferences?.edit()?.let {
            it.putString(KEY_SERVICE_START_CONTROL, date.toFormat(DATE_SERVER_FORMAT))
            it.apply()
        }
    }

    fun setShowDialog(show: Boolean) {
        sharedPreferences?.edit()?.let {
            it.putBoolean(KEY_SHOW_RATE_DIALOG, show)
            it.apply()
        }
    }

    fun getStartServiceControlDate(): Date? {
        sharedPreferences?.getString(KEY_SERVICE_START_CONTROL, null)?.let {
            return it.toDate(DATE_SERVER_FORMAT)
        }

        return null
    }

    fun clearStartServiceControl(): Unit? {
        return sharedPreferences?.edit()?.remove(KEY_SERVICE_START_CONTROL)?.apply()
    }

    fun saveWorkDayList(workDayList: WorkDayList) {
        sharedPreferences?.edit()?.let {
            it.putString(KEY_WORK_DAY_LIST, gson.toJson(workDayList))
            it.apply()
        }
    }

    /**
     * Stays false until setShowDialog(true) is called.
     */
    fun isToShowRateDialog(): Boolean {
        return sharedPreferences?.getBoolean(KEY_SHOW_RATE_DIALOG, false) ?: false
    }

    fun setUserAlreadyRate() {
        sharedPreferences?.edit()?.let {
            it.putBoolean(KEY_ALREADY_RATE, true)
            it.apply()
        }
    }

    /**
     * Returns the stored list only when it parses and its workDayList is non-null. Unparseable
     * JSON is replaced by the default list from buildWorkDaysList, which is saved and returned.
     */
    fun getWorkDayList(): List<WorkDay> {
        sharedPreferences?.getString(KEY_WORK_DAY_LIST, null)?.let {
            try {
                // If fromJson returns null or the list field is null, no exception is thrown.
                // Control falls through to the default-list path below.
                gson.fromJson(it, WorkDayList::class.java)?.workDayList?.let { workDays ->
                    return workDays
                }
            } catch (exception: Exception) {
                buildWorkDaysList().let { workDays ->
                    saveWorkDayList(WorkDayList(workDays))
                    return workDays
                }
            }
        }

        // Nothing usable stored: fall back to the default list and persist it
        return buildWorkDaysList().let { workDays ->
            saveWorkDayList(WorkDayList(workDays))
            workDays
        }
    }

    fun saveHomeContent(homeContent: HomeContent) {
        sharedPreferences?.edit()?.let {
            it.putString(KEY_HOME_CONTENT, gson.toJson(homeContent))
            it.apply()
        }
        homeContentLiveData.postValue(homeContent)
    }

    fun getHomeContent(): HomeContent? {
        sharedPreferences?.getString(KEY_HOME_CONTENT, null)?.let {
            return gson.fromJson(it, HomeContent::class.java)
        }
        return null
    }

    fun isUserAlreadyRate(): Boolean {
        return sharedPreferences?.getBoolean(KEY_ALREADY_RATE, false) ?: false
    }

    /**
     * Appends to the stored list rather than replacing it, with no de-duplication. For example, 2
     * stored events plus 3 new ones are saved and posted as 5.
     */
    fun saveBluetoothEvent(
        bluetoothEvents: List<BluetoothEvent>
    ) {
        sharedPreferences?.getString(KEY_BLUETOOTH_EVENT_LIST, null)?.let {
            // Malformed stored JSON throws from fromJson here and is not caught. A null result
            // falls through and starts a fresh list, which discards the old entry.
            gson.fromJson(it, BluetoothEventList::class.java)?.let { eventList ->
                eventList.bluetoothEventList.addAll(bluetoothEvents)
                sharedPreferences.edit()?.let { editor ->
                    editor.putString(KEY_BLUETOOTH_EVENT_LIST, gson.toJson(eventList))
                    editor.apply()
                    bluetoothEventsLiveData.postValue(eventList.bluetoothEventList)
                    // Returning here skips the fresh-list path below, so the events are not
                    // written a second time.
                    return
                }
            }
        }

        val eventList = BluetoothEventList()
        eventList.bluetoothEventList.addAll(bluetoothEvents)
        sharedPreferences?.edit()?.let { editor ->
            editor.putString(KEY_BLUETOOTH_EVENT_LIST, gson.toJson(eventList))
            editor.apply()
            bluetoothEventsLiveData.postValue(eventList.bluetoothEventList)
        }

    }

    /**
     * Each call deserializes a new list. Changes to the returned list are not persisted unless
     * they are saved again.
     */
    fun getBluetoothEventList(): MutableList<BluetoothEvent> {
        sharedPreferences?.getString(KEY_BLUETOOTH_EVENT_LIST, null)?.let {
            gson.fromJson(it, BluetoothEventList::class.java)?.let { eventList ->
                return eventList.bluetoothEventList
            }
        }

        return mutableListOf()
    }

    fun clearBluetoothEventList() {
        sharedPreferences?.edit()?.remove(KEY_BLUETOOTH_EVENT_LIST)?.apply()
        // Posts an empty list so observers clear their view together with the storage.
        bluetoothEventsLiveData.postValue(mutableListOf())
    }

    fun setSoundAlertEnabled(enabled: Boolean) {
        sharedPreferences?.edit()?.let {
            it.putBoolean(KEY_SOUND_ALERT_ENABLED, enabled)
            it.apply()
        }
    }

    fun isSoundAlertEnabled(): Boolean {
        return sharedPreferences?.getBoolean(KEY_SOUND_ALERT_ENABLED, false) ?: false
    }

    /**
     * Picks the first entry whose language matches the device's default locale language. For
     * example, with a "pt" locale the first "pt" entry's text is returned. Any parse error is
     * swallowed, and "" is returned when nothing matches.
     */
    fun getReleaseNotes(): String {
        try {
            sharedPreferences?.getString(KEY_RELEASE_NOTES, null)?.let {
                gson.fromJson(it, ReleaseNotes::class.java)?.let { notes ->
                    notes.releaseNotes?.firstOrNull { locale ->
                        locale.language == Locale.getDefault().language
                    }?.text?.let { text ->
                        return text
                    }
                }
            }
        } catch (ex: Exception) {
        }

        return ""
    }

    /**
     * The string is stored exactly as given, and getReleaseNotes later parses it as ReleaseNotes
     * JSON.
     */
    fun saveReleaseNotes(releaseNotes: String) {
        sharedPreferences?.edit()?.let {
            it.putString(KEY_RELEASE_NOTES, releaseNotes)
            it.apply()
        }
    }

    fun setReleaseNoteVersion(latestRelease: Int?) {
        // This sets the baseline only when the stored version is 0, whether unset or explicitly 0.
        // For example, a first call with 7 stores 7, and a later call with 9 leaves it at 7. With
        // no preferences, null == 0 is false, so the write is skipped.
        if (sharedPreferences?.getInt(KEY_RELEASE_NOTES_VERSION, 0) == 0) {
            sharedPreferences?.edit()?.let {
                it.putInt(KEY_RELEASE_NOTES_VERSION, latestRelease ?: 0)
                it.apply()
            }
        }

        // This runs on every call, whether or not the baseline was written above.
        updateReleaseNotesVersion(latestRelease)
    }

    private fun updateReleaseNotesVersion(latestRelease: Int?) {
        safeLet(latestRelease, sharedPreferences, ReleaseNotesVersionUpdate)
    }

    /**
     * Once set, the flag stays true until logout clears all preferences.
     */
    fun setDialogShown() {
        sharedPreferences?.edit()?.let {
            it.putBoolean(KEY_RELEASE_NOTES_SHOWN, true)
            it.apply()
        }
    }

    fun isDialogShownBefore(): Boolean {
        return sharedPreferences?.getBoolean(KEY_RELEASE_NOTES_SHOWN, false) ?: false
    }

}
