/*
 * Overrides nothing, so it returns the standard kotlinx dispatchers unchanged.
 */
package com.lorvarix.connect.rapide.coroutines

class DispatcherProvider : CoroutineDispatcherProvider
