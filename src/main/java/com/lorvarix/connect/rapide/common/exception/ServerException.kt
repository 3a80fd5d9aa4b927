/*
 * Plain Exception whose text lives in msg, which can be reassigned after construction.
 */
package com.lorvarix.connect.rapide.common.exception

class ServerException(var msg: String = "Server Error") : Exception()
