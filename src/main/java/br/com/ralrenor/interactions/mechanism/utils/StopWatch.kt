/*
 * Counts time elapsed since a start moment and publishes it as an "HH:MM:SS" string through
 * LiveData once a second. start() takes the start moment from the session's stored service-start
 * date, or the current time if none, then launches a loop that posts the formatted time while
 * running. pause() ends the loop and resume() starts it again, shifting startTime so paused time
 * is not counted, and stop() cancels the loop and resets the text.
 */
package br.com.ralrenor.interactions.mechanism.utils

import androidx.lifecycle.MutableLiveData
import br.com.ralrenor.interactions.data.local.sharedPref.SessionDataSource
import br.com.ralrenor.interactions.mechanism.STOP_WATCH_INITIAL
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class StopWatch(private val sessionDataSource: SessionDataSource) {

    var running = false
    private var currentTime: Long = 0
    private var startTime: Long = 0
    private var stopWatchJob: Job? = null
    val timerStringLiveData: MutableLiveData<String> = MutableLiveData<String>()

    /**
     * Setting value directly rather than posting it means the constructor must run on the main
     * thread, as LiveData requires.
     */
    init {
        timerStringLiveData.value = STOP_WATCH_INITIAL
    }

    fun start() {
        startTime = sessionDataSource.getStartServiceControlDate()?.time
            ?: System.currentTimeMillis()
        running = true
        handleTime()
    }

    fun stop() {
        running = false
        stopWatchJob?.cancel()
        timerStringLiveData.postValue(STOP_WATCH_INITIAL)
    }

    fun pause() {
        running = false
        stopWatchJob?.cancel()
        currentTime = System.currentTimeMillis() - startTime
    }

    fun resume() {
        running = true
        // Backdates the start by the elapsed time saved in pause(), e.g. 90000 ms saved gives
        // startTime = now - 90000, so counting continues from 00:01:30.
        startTime = System.currentTimeMillis() - currentTime
        handleTime()
    }

    private fun handleTime() {
        stopWatchJob = GlobalScope.launch {
            // The first update comes after one second, and the loop ends once running goes false
            // or the job is cancelled.
            while (running && isActive) {
                delay(1000)
                timerStringLiveData.postValue(getFormattedString())
            }
        }
    }

    private fun getElapsedTimeMilli(): Long =
        if (running) {
            (System.currentTimeMillis() - startTime) / 100 % 1000
        } else 0

    private fun getElapsedTimeSecs(): String {
        return formatWithZero(
            if (running) {
                (System.currentTimeMillis() - startTime) / 1000 % 60
            } else 0
        )
    }

    private fun getElapsedTimeMin(): String {
        return formatWithZero(
            if (running) {
                (System.currentTimeMillis() - startTime) / 1000 / 60 % 60
            } else 0
        )
    }

    private fun getElapsedTimeHour(): String {
        return formatWithZero(
            if (running) {
                (System.currentTimeMillis() - startTime) / 1000 / 60 / 60
            } else 0
        )
    }

    private fun formatWithZero(value: Long): String {
        return if (value < 10) {
            "0$value"
        } else {
            value.toString()
        }
    }

    private fun getFormattedString(): String {
        // For 3725000 ms elapsed this gives hours 1, minutes 62 % 60 = 2 and seconds 5, so
        // "01:02:05"; hours are not wrapped at 24.
        return "${getElapsedTimeHour()}:${getElapsedTimeMin()}:${getElapsedTimeSecs()}"
    }

    fun getFormattedStringHourAndMinute(): String {
        return "${getElapsedTimeHour()}:${getElapsedTimeMin()}"
    }
}
