/*
 * Forwards batches of Bluetooth events and device log actions to WebService and returns the
 * Retrofit Calls without running them; each caller must execute or enqueue a Call, and only once.
 */
package br.com.ralrenor.interactions.data.remote.datasource

import br.com.ralrenor.interactions.data.remote.WebService
import br.com.ralrenor.interactions.data.remote.model.BluetoothEvent
import br.com.ralrenor.interactions.data.remote.model.DeviceLogAction
import retrofit2.Call

class EventsRemoteDataSource(private val webService: WebService) {

    fun sendEvents(eventsWs: List<BluetoothEvent>): Call<Unit> =
        webService.sendEvents(eventsWs)

    fun sendDeviceLogList(deviceLogActionList: List<DeviceLogAction>): Call<Unit> =
        webService.sendDeviceLogList(deviceLogActionList)
}
