/*
 * Runs the sync job once by hand and checks the whole pass. Stored contacts go to the Backend in
 * batches and the log entry is uploaded. Both local tables are emptied, the sync count and date
 * are recorded, the job reports that it finished, and exactly one follow-up job is left pending.
 * The job works on other threads, so each effect is awaited with waitUntil before it is asserted.
 */
package br.com.ralrenor.interactions.mechanism.job

import android.app.job.JobScheduler
import android.content.Context
import br.com.ralrenor.interactions.AppTest
import br.com.ralrenor.interactions.backend.Backend
import br.com.ralrenor.interactions.data.local.dataSource.BluetoothLocalDataSource
import br.com.ralrenor.interactions.data.local.dataSource.LogLocalDataSource
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.data.remote.model.DeviceLogAction
import br.com.ralrenor.interactions.data.repository.events.EventsRepository
import br.com.ralrenor.interactions.data.repository.login.LoginRepository
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.app
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.koin
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.logIn
import br.com.ralrenor.interactions.mechanism.bluetooth.Monitor.waitUntil
import br.com.ralrenor.interactions.mechanism.extensions.toFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SyncJobLogsTest : AppTest() {

    @Test
    fun syncUploadsContactsAndLogsInBatchesDeletesThemAndReschedules() {
        logIn()
        val now = Date().toFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
        val events = koin().get<EventsRepository>()
        // 150 identical contact events make two batches at 100 per batch.
        events.saveEvents((1..150).map { BluetoothEvent(userId = "ANA10001", operationAt = now, distance = 1.5, rssi = -62) })
        // A single log entry with counter 600, so its upload can be recognised on the Backend.
        events.saveLog(DeviceLogAction(logAction = 2, actionAt = now, counter = 600))
        val login = koin().get<LoginRepository>()

        val service = Robolectric.buildService(SyncJobLogs::class.java).create().get()
        // onStartJob is called directly with null parameters, not through the scheduler.
        service.onStartJob(null)
        waitUntil { login.getSyncCount() != 0 && Backend.deviceLogs.any { it["counter"] == "600" } }

        // The 150 events are split as 100, then 50.
        assertEquals(listOf(100, 50), Backend.nearByBatches.map { it.size })
        assertEquals("ANA10001", Backend.contacts.first()["userId"])
        // The sync count equals the number of events sent.
        assertEquals(150, login.getSyncCount())
        assertNotNull(login.getLastSyncDate())
        assertEquals(0, koin().get<BluetoothLocalDataSource>().getEventQuantity())
        waitUntil { koin().get<LogLocalDataSource>().getEventQuantity() == 0 }
        // The job must report itself finished before the rescheduled job is inspected.
        waitUntil { shadowOf(service).getIsJobFinished() }
        // syncTime 900 s: the next run in fifteen minutes.
        val job = (app().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs.single()
        assertEquals(SyncJobLogs::class.java.name, job.service.className)
        assertEquals(900_000L, job.minLatencyMillis)
    }
}
