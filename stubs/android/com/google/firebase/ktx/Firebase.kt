// A stand-in for Firebase's ktx entry point, because no registry here serves Firebase: the receiver of Firebase.remoteConfig and Firebase.analytics.
package com.google.firebase.ktx

object Firebase
