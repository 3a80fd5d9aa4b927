/*
 * Function object that, on every invoke, resolves a MapStateManager from the Koin scope of the
 * given ComponentCallbacks, forwarding the optional qualifier and parameters. Nothing is cached
 * here.
 */
package com.lorvarix.connect.rapide.home.ui

import android.content.ComponentCallbacks
import com.lorvarix.connect.rapide.home.ui.model.MapStateManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class MapStateManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> MapStateManager {
    override fun invoke(): MapStateManager =
        callbacks.getKoinScope().get<MapStateManager>(qualifier, parameters)
}
