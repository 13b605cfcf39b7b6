/*
 * Stores Bluetooth contact events and decides from them whether the user should get a long-contact
 * warning, but only when the logged-in user's company has that alert on. saveEvents tags each
 * event by distance and writes it to the local interaction table, which shouldWarnUser later reads
 * back, groups by userId and checks against ten- and fifteen-minute windows, sometimes clearing
 * the table.
 */
package br.com.ralrenor.interactions.data.repository.interaction

import android.util.Log

import br.com.ralrenor.interactions.data.local.dataSource.InteractionLocalDataSource
import br.com.ralrenor.interactions.data.local.model.ActionType
import br.com.ralrenor.interactions.data.local.model.InteractionEventEntity
import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.mechanism.DATE_DATABASE_FORMAT
import br.com.ralrenor.interactions.mechanism.extensions.toDate

import java.util.Calendar
import java.util.Date

class InteractionRepository(
    private val interactionLocalDataSource: InteractionLocalDataSource,
    private val sessionDataSource: SessionDataSource,
) {

    private val TAG = InteractionRepository::class.java.simpleName

    /**
     * Returns epoch milliseconds with seconds zeroed and the minutes added, e.g. 10:03:42 plus 10
     * gives 10:13:00; milliseconds are kept.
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
        // A missing user, company or flag counts as disabled.
        val isEnabled = sessionDataSource.getUser()?.company?.alertOnLongContact ?: false
        Log.d(TAG, "Warning is enabled: $isEnabled.")

        return isEnabled;
    }

    fun dropTable() {
        Log.d(TAG, "dropTable")
        interactionLocalDataSource.dropTable()
    }

    fun saveEvents(interactions: List<BluetoothEvent>) {

        // With the alert off, events are discarded rather than stored.
        if (!isWarningEnabled()) {
            return
        }

        val interactionEntities = interactions.map {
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

        interactionLocalDataSource.addInteractions(interactionEntities)
    }

    fun shouldWarnUser(): Boolean {
        if (!isWarningEnabled()) {
            return false
        }

        val interactions = interactionLocalDataSource.getInteractions()
        var warning = 0

        // mutableMapOf keeps insertion order, so users are visited in order of their first event,
        // and a null userId forms its own group.
        val interactionMap = mutableMapOf<String?, MutableList<InteractionEventEntity>>();

        interactions.forEach {
            val userEvents = interactionMap.getOrPut(it.userId) { mutableListOf() }
            userEvents.add(it)
        }

        val eventsByUser = interactionMap.values

        // warning is not reset per user, so close contacts of different users add up.
        eventsByUser.forEach { userEvents ->

            if (warning >= 3) {
                Log.d(TAG, "Grouped warning $warning")
                return true
            }

            // Windows start from the first event in the order returned, not necessarily the
            // earliest, and an unparseable time skips the whole user.
            val firstOperation = userEvents.firstOrNull()?.operationAt.orEmpty()
            val firstOperationDate = firstOperation.toDate(DATE_DATABASE_FORMAT)

            if (firstOperationDate != null) {
                // Contact windows measured from the first operation of this user
                val firstInterval = getMinuteAt(firstOperationDate, 10)
                val secondInterval = getMinuteAt(firstOperationDate, 15)
                userEvents.forEach {

                    val operationAt = it.operationAt.toDate(DATE_DATABASE_FORMAT)

                    if (operationAt != null) {

                        val contactTime = operationAt.time
                        val isCloseContact = it.actionType == ActionType.VALID.value

                        // This window raises the count to at most 2, so it alone never warns;
                        // return@forEach moves on to this user's next event.
                        if (contactTime < firstInterval && isCloseContact) {
                            if (warning < 2) {
                                warning++
                            }
                            Log.d(TAG, "${it.userId} less than ten minutes: $warning")
                            return@forEach
                        }

                        // Only here can the count reach 3: VALID events at 10:03:42, 10:08 and
                        // 10:16 give 1, 2, then 3. An event exactly at firstInterval matches
                        // neither window.
                        if (contactTime > firstInterval && contactTime < secondInterval && isCloseContact) {

                            if (warning < 3) {
                                warning++
                            }
                            Log.d(TAG, "${it.userId} Greater than ten minutes: $warning")
                            return@forEach
                        }

                        // Any event from fifteen minutes on, close or not, clears all stored
                        // interactions and the count, though later events can raise it again.
                        if (contactTime >= secondInterval) {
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
