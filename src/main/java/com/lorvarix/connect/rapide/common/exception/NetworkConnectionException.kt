/*
 * IOException that keeps its user-facing text in msg, separate from the exception message.
 */
package com.lorvarix.connect.rapide.common.exception

import java.io.IOException

class NetworkConnectionException(val msg: String = "Network Error Please check your Wifi Settings") : IOException()
