/*
 * IOException that keeps its text in msg, separate from the exception message.
 */
package com.lorvarix.connect.rapide.common.exception

import java.io.IOException

class RefreshTokenException(val msg: String = "Refresh token error") : IOException()
