/*
 * Callback contract for a configuration fetch: it reports an error, the first fetched services
 * config, or an updated one.
 */
package com.lorvarix.connect.rapide.configuration.interfaces

import com.lorvarix.connect.rapide.configuration.EnvironmentServicesConfig

interface OnConfigFetchedListener {

    fun onConfigError()

    fun onConfigFetched(services: EnvironmentServicesConfig)

    fun onConfigUpdated(services: EnvironmentServicesConfig)
}
