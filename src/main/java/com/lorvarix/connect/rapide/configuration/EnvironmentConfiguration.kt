package com.lorvarix.connect.rapide.configuration

/**
 * Holds the environment services configuration for the rest of the app
 */
class EnvironmentConfiguration {

    /**
     * Stays null until setConfigurationServices is called, the only way to assign it.
     */
    var serviceConfigs: EnvironmentServicesConfig? = null
        private set

    fun setConfigurationServices(environmentServicesConfig: EnvironmentServicesConfig) {
        this.serviceConfigs = environmentServicesConfig
    }
}
