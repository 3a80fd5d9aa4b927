package com.lorvarix.connect.rapide.vehicle.viewmodel

import kotlinx.coroutines.CoroutineScope

/**
 * Basic contract for components that provide a settable coroutine scope.
 */
interface ScopeProvider {
    /**
     * Declared var, so implementers must allow the scope to be replaced after creation.
     */
    var scope: CoroutineScope
}
