/*
 * Possible app states decided by the remote version check.
 */
package br.com.ralrenor.interactions.mechanism.firebase.remote

enum class VersionBlockMode {
    UPDATED, MAINTENANCE, WARNING, BLOCK
}
