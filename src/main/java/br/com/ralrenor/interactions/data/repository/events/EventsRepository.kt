/*
 * Keeps Bluetooth events and device log actions in local storage and later uploads them to the
 * remote data source, batch by batch, removing each batch once its request has been handled. Both
 * sync methods run on the IO dispatcher inside runSuspend. Each one counts the stored rows before
 * it starts, then loops until the local store is empty. After a Bluetooth sync the login
 * repository records the sync date and count; a log sync can instead fetch home content. It also
 * checks for recent close interactions by querying a five-minute window of stored Bluetooth data.
 */
package br.com.ralrenor.interactions.data.repository.events

import br.com.ralrenor.interactions.data.local.dataSource.BluetoothLocalDataSource
import br.com.ralrenor.interactions.data.local.dataSource.LogLocalDataSource
import br.com.ralrenor.interactions.data.local.model.BluetoothEventEntity
import br.com.ralrenor.interactions.data.local.model.LogEventEntity
import br.com.ralrenor.interactions.data.local.model.toBluetoothEvent
import br.com.ralrenor.interactions.data.local.model.toDeviceLogAction
import br.com.ralrenor.interactions.data.remote.datasource.EventsRemoteDataSource
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.data.remote.model.DeviceLogAction
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.data.repository.performRequest
import br.com.ralrenor.interactions.domain.usecase.base.runSuspend
import br.com.ralrenor.interactions.mechanism.DATE_DATABASE_FORMAT
import br.com.ralrenor.interactions.mechanism.DEFAULT_RANGE
import br.com.ralrenor.interactions.mechanism.extensions.toFormat

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EventsRepository(
    private val bluetoothLocalDataSource: BluetoothLocalDataSource,
    private val eventsRemoteDataSource: EventsRemoteDataSource,
    private val loginRepository: LoginRepository,
    private val logLocalDataSource: LogLocalDataSource,
) {

    // Bluetooth

    fun saveEvent(event: BluetoothEvent) {
        bluetoothLocalDataSource.addEvent(
            BluetoothEventEntity(
                userId = event.userId,
                operation = event.operation,
                operationAt = event.operationAt,
                distance = event.distance,
                rssi = event.rssi,
            )
        )
    }

    /**
     * Every event becomes an entity with the same fields, and the whole list goes to the data
     * source in a single addEvents call.
     */
    fun saveEvents(events: List<BluetoothEvent>) {
        bluetoothLocalDataSource.addEvents(
            events.map {
                BluetoothEventEntity(
                    userId = it.userId,
                    operation = it.operation,
                    operationAt = it.operationAt,
                    distance = it.distance,
                    rssi = it.rssi,
                )
            }
        )
    }

    // Uploads stored events in batches of 100, deleting each batch once sent
    suspend fun syncEvents(): Boolean = withContext(Dispatchers.IO) {
        return@withContext runSuspend {
            // The count is taken before the loop, so it covers only events present at the start;
            // rows added during the sync are still uploaded by the loop but are not counted.
            val saveCount = bluetoothLocalDataSource.getEventQuantity()
            // The loop ends only once the store is empty, so it relies on each pass deleting the
            // rows it fetched.
            while (bluetoothLocalDataSource.getEventQuantity() > 0) {
                val eventList = bluetoothLocalDataSource.getEventsInRange(DEFAULT_RANGE)
                val response = eventsRemoteDataSource.sendEvents(eventList.toBluetoothEvent()).execute()
                performRequest<Unit>(response, false)
                // Deletion uses the ids of the rows just sent, so rows stored after the fetch stay
                // in place; if performRequest throws first, this batch is kept for a later sync.
                bluetoothLocalDataSource.deleteEventsInRange(eventList.map { it.id })
            }
            // For example, 250 stored events give saveCount 250, so the sync count grows by 250
            // and the method returns true; an empty store returns false and leaves the login data
            // unchanged.
            if (saveCount > 0) {
                loginRepository.saveLastSyncDate(Date())
                loginRepository.addSyncCount(saveCount)
                true
            } else {
                false
            }
        }
    }

    // Device Log

    fun saveLog(event: DeviceLogAction) {
        logLocalDataSource.addEvent(
            LogEventEntity(
                logAction = event.logAction,
                actionAt = event.actionAt,
                description = event.description,
                meta = event.meta,
                counter = event.counter,
            )
        )
    }

    suspend fun syncLogs(getHomeContent: Boolean = true): Boolean = withContext(Dispatchers.IO) {
        return@withContext runSuspend {
            // Without a logged-in user nothing is uploaded, and stored logs remain for a later
            // call.
            if (!loginRepository.isUserLogged())
                return@runSuspend false

            val saveCount = logLocalDataSource.getEventQuantity()
            while (logLocalDataSource.getEventQuantity() > 0) {
                val eventList = logLocalDataSource.getEventsInRange(DEFAULT_RANGE)
                val response = eventsRemoteDataSource.sendDeviceLogList(eventList.toDeviceLogAction()).execute()
                performRequest<Unit>(response, false)
                logLocalDataSource.deleteEventsInRange(eventList.map { it.id })
            }
            // Home content is fetched even when no logs were sent, unless the caller passes false.
            if (getHomeContent)
                loginRepository.getHomeContent()
            // The result says whether any logs existed at the start, whatever getHomeContent was.
            saveCount > 0
        }
    }

    fun getEndScanEvents(): List<LogEventEntity> {
        return logLocalDataSource.getAllEndScanEvents()
    }

    // Interactions
    // True when any grouped interaction within the last five minutes has a count of at least 5
    fun getInteractions(now: Date): Boolean {
        // Both ends have their seconds zeroed, so a now of 10:42:37 gives a window from 10:37:00
        // to 10:42:00.
        val endCalendar = Calendar.getInstance().apply {
            time = now
            set(Calendar.SECOND, 0)
        }
        val startCalendar = Calendar.getInstance().apply {
            time = now
            set(Calendar.SECOND, 0)
            add(Calendar.MINUTE, -5)
        }
        val startDateStr = startCalendar.time.toFormat(DATE_DATABASE_FORMAT)
        val endDateStr = endCalendar.time.toFormat(DATE_DATABASE_FORMAT)
        val interactions = bluetoothLocalDataSource
            .getLastMinutesInteractions(startDateStr, endDateStr)
        // A null result from the data source counts as no interaction and yields false.
        return interactions?.any { it.count >= 5 } ?: false
    }
}
