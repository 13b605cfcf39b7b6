/*
 * Holds a mutable flag, defaulting to true, named showTurnOnPopup.
 */
package br.com.ralrenor.interactions.mechanism.singleton

class Variables {

    var showTurnOnPopup: Boolean = true

}
