/*
 * Callback contract for reporting the outcome of a remote version check.
 */
package br.com.ralrenor.interactions.mechanism.firebase.remote

interface OnFetchVersionListener {

    fun onVersionFetch(versionBlockMode: VersionBlockMode)
    fun onVersionFetchError()
}
