/*
 * Supplies a replaceable coroutine scope that defaults to GlobalScope.
 */
package com.lorvarix.connect.rapide.vehicle.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

class VehicleScopeProvider : ScopeProvider {
    override var scope: CoroutineScope = GlobalScope
}
