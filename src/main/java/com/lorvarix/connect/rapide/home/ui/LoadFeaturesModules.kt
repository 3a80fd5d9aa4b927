/*
 * Invoking this lambda loads the network and asset Koin modules, so Koin must already be started.
 */
package com.lorvarix.connect.rapide.home.ui

import com.lorvarix.connect.rapide.di.assetModule
import com.lorvarix.connect.rapide.di.networkModule
import org.koin.core.context.loadKoinModules

internal val loadFeaturesModules = {
    loadKoinModules(listOf(networkModule(), assetModule))
}
