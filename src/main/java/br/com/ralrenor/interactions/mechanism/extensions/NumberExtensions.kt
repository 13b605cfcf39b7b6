package br.com.ralrenor.interactions.mechanism.extensions

import br.com.ralrenor.interactions.mechanism.TX_POWER
import kotlin.math.pow

/**
 * Distance in metres estimated from an RSSI reading (log-distance path loss, free space: n = 2).
 */
fun Int.toDistance(): Double = 10.0.pow((TX_POWER - this) / (10 * 2))
