package com.lorvarix.connect.rapide.common.model

/**
 * The outcome of a repository call. Not sealed: callers handle only the cases they expect.
 */
abstract class Results<out T>

data class Success<out T>(val data: T) : Results<T>()

data class Error(val error: String) : Results<Nothing>()

object Loading : Results<Nothing>()

/**
 * Marks the end of a paged load.
 */
data class Done(val count: Int) : Results<Nothing>()
