package br.com.ralrenor.interactions.data.repository.interaction

import android.util.Log

import br.com.ralrenor.interactions.data.local.dataSource.InteractionLocalDataSource
import br.com.ralrenor.interactions.data.local.model.ActionType
import br.com.ralrenor.interactions.data.local.model.InteractionEventEntity
import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.mechanism.extensions.toDate

import java.util.Calendar
import java.util.Date

class InteractionRepository(
    private val interactionLocalDataSource: InteractionLocalDataSource,
    private val sessionDataSource: SessionDataSource,
) {

    private val TAG = InteractionRepository::class.java.simpleName

    /**
     * Returns epoch millis for the given minute offset, with seconds cleared so windows start on a
     * whole minute; 10:07:42 plus 10 gives 10:17:00.
     */
    private fun getMinuteAt(firstOperationAt: Date, minute: Int): Long {
        val calendar = Calendar.getInstance().also {
            it.time = firstOperationAt
            it[Calendar.SECOND] = 0
            it.add(Calendar.MINUTE, minute)
        }

        return calendar.time.time
    }

    private fun isWarningEnabled(): Boolean {
        // A missing user or company counts as disabled.
        val isEnabled = sessionDataSource.getUser()?.company?.alertOnLongContact ?: false
        Log.d(TAG, "Warning is enabled: $isEnabled.")

        return isEnabled;
    }

    fun dropTable() {
        Log.d(TAG, "dropTable")
        interactionLocalDataSource.dropTable()
    }

    fun saveEvents(interactions: List<BluetoothEvent>) {

        // Events are discarded, not queued, while the company setting is off.
        if (!isWarningEnabled()) {
            return
        }

        val interactionRemote = interactions.map {
            val event = InteractionEventEntity(
                userId = it.userId,
                operationAt = it.operationAt,
                distance = it.distance,
            )

            // Contacts closer than two units of distance count as valid
            event.actionType =
                (if ((event.distance ?: 0.0) < 2) ActionType.VALID else ActionType.INVALID).value

            event
        }

        interactionLocalDataSource.addInteractions(interactionRemote)
    }

    fun shouldWarnUser(): Boolean {
        if (!isWarningEnabled()) {
            return false
        }

        val interactions = interactionLocalDataSource.getInteractions()
        var warning = 0

        // Groups events by user, keeping their stored order; events with a null userId share one
        // group.
        val interactionMap = mutableMapOf<String?, MutableList<InteractionEventEntity>>();

        interactions.forEach {
            val list = interactionMap.getOrPut(it.userId) { mutableListOf() }
            list.add(it)
        }

        val list = interactionMap.values

        list.forEach { interaction ->

            if (warning >= 3) {
                Log.d(TAG, "Grouped warning $warning")
                return true
            }

            // A user whose list has no first entry yields an empty string here, and a string that
            // fails to parse as a date skips the whole group.
            val firstOperation = interaction.firstOrNull()?.operationAt.orEmpty()
            val toDate = firstOperation.toDate("yyyy-MM-dd'T'HH:mm:ss")

            if (toDate != null) {
                // Contact windows measured from the first operation of this user
                val firstInterval = getMinuteAt(toDate, 10)
                val secondInterval = getMinuteAt(toDate, 15)
                interaction.forEach {

                    val operationAt = it.operationAt.toDate("yyyy-MM-dd'T'HH:mm:ss")

                    if (operationAt != null) {

                        val isContactValid = operationAt.time
                        val isContactFromVaccinatedUser = it.actionType == ActionType.VALID.value

                        if (isContactValid < firstInterval && isContactFromVaccinatedUser) {
                            // This window alone can raise the counter to at most two; only a
                            // contact in the next window can reach three.
                            if (warning < 2) {
                                warning++
                            }
                            Log.d(TAG, "${it.userId} less than ten minutes: $warning")
                            return@forEach
                        }

                        // A contact exactly at the ten-minute mark matches neither this window nor
                        // the one above, so it adds nothing.
                        if (isContactValid > firstInterval && isContactValid < secondInterval && isContactFromVaccinatedUser) {

                            if (warning < 3) {
                                warning++
                            }
                            Log.d(TAG, "${it.userId} Greater than ten minutes: $warning")
                            return@forEach
                        }

                        // A contact at or past fifteen minutes clears all stored events and resets
                        // the counter, though groups still to be visited keep counting.
                        if (isContactValid >= secondInterval) {
                            Log.d(TAG, "${it.userId} Greater than fifthTeen minutes: 0")
                            interactionLocalDataSource.dropTable()
                            warning = 0
                            return@forEach
                        }
                    }
                }
            }
        }
        return warning >= 3
    }
}
