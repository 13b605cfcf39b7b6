/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (firebase-config cannot run
 * beside the firebase-common served here): the settings built by RemoteConfig, which carry no
 * values the stand-in uses.
 */
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor() {

    class Builder {
        fun build() = FirebaseRemoteConfigSettings()
    }
}
