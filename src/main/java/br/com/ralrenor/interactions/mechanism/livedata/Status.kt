/*
 * Names the load states of a screen, with separate states for loading a next page.
 */
package br.com.ralrenor.interactions.mechanism.livedata

enum class Status {

    LOADING,
    SUCCESS,
    EMPTY,
    ERROR,
    RELOADING,

    LOADING_NEXT_PAGE,
    SUCCESS_NEXT_PAGE,
    ERROR_NEXT_PAGE
}
