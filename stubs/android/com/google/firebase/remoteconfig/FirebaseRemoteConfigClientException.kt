// A stand-in for Firebase Remote Config's client exception, because no registry here serves Firebase: a fetch that could not be made.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigClientException(message: String, cause: Throwable?) : Exception(message, cause)
