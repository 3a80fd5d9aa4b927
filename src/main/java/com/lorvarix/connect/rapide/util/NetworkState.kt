/*
 * Pairs a loading status with a message, and the companion holds shared preset instances; because
 * status is a var, changing it on a preset changes it for every holder of that instance.
 */
package com.lorvarix.connect.rapide.util

class NetworkState(var status: Status, val msg: String) {

    enum class Status {
        LOADING,
        SUCCESS,
        FAILED,
        NETWORK_ERROR,
        REFRESH_TOKEN_INVALID
    }

    companion object {
        val LOADED = NetworkState(Status.SUCCESS, "Success")
        val LOADING = NetworkState(Status.LOADING, "Loading")
        val FAILED = NetworkState(Status.FAILED, "Failed")
        val NETWORK_ERROR = NetworkState(Status.NETWORK_ERROR, "Please check your Network Connection")
        val REFRESH_TOKEN_INVALID = NetworkState(Status.REFRESH_TOKEN_INVALID, "Refresh token invalid")

    }
}
