// A plain stand-in for Firebase Analytics, because no registry here serves Firebase and nothing is sent: it only accepts the calls.
package com.google.firebase.analytics

class FirebaseAnalytics internal constructor() {
    fun setUserProperty(name: String, value: String?) {
    }
}
