// Each Robolectric test starts the app as a fresh process would: the last run's app is ended, and neither its Koin container nor its crash handler is left.
package standin.keystore

import org.koin.core.context.stopKoin
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import standin.host.AppHost

class FreshProcessPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        AppHost.endLast()
        Thread.setDefaultUncaughtExceptionHandler(null)
        stopKoin()
    }
}
