// Registers the Android Keystore stand-in (stubs/android) in every Robolectric run, since Robolectric has no "AndroidKeyStore" provider.
package standin.keystore

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

class AndroidKeyStorePlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        AndroidKeyStoreProvider.install()
    }
}
