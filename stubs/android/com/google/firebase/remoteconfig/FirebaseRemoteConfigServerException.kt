// A stand-in for Firebase Remote Config's server exception, because no registry here serves Firebase: the config server answered with an HTTP error.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigServerException(message: String) : Exception(message)
