/*
 * Callback contract for reporting whether environment services initialized or configuration
 * retrieval failed.
 */
package com.lorvarix.connect.rapide.configuration.interfaces

interface EnvironmentConfigurationListener {

    fun onServicesInitialized()

    fun onRetrievingConfigurationFailed()

}
