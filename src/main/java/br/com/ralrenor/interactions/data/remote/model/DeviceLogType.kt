/*
 * Maps the two scan log events, start and end, to integer codes.
 */
package br.com.ralrenor.interactions.data.remote.model

enum class DeviceLogType(val value: Int){
    START_SCAN(1),
    END_SCAN(2)
}
