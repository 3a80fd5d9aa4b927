/*
 * Each method has a default body that returns the standard kotlinx Dispatchers, so an implementer
 * overrides only the dispatchers it wants to replace.
 */
package com.lorvarix.connect.rapide.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
* This allow us to use custom Coroutine dispatchers
* */
interface CoroutineDispatcherProvider {

    fun main(): CoroutineDispatcher = Dispatchers.Main

    fun default(): CoroutineDispatcher = Dispatchers.Default

    fun unconfined(): CoroutineDispatcher = Dispatchers.Unconfined

    /**
     * Dispatcher meant for blocking work such as file or network access.
     */
    fun io(): CoroutineDispatcher = Dispatchers.IO
}
