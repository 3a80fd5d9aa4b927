package com.lorvarix.connect.rapide.common

import android.os.Looper
import com.lorvarix.connect.rapide.login.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppActivityTest {

    @Test
    fun withNoConfigReachableTheLauncherGoesToLogin() {
        System.clearProperty("remoteconfig.url")
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()

        // The failed fetch is delivered on the main looper once its background thread is done.
        val deadline = System.currentTimeMillis() + 10_000
        var next = shadowOf(activity).nextStartedActivity
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(activity).nextStartedActivity
        }

        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        assertEquals(true, activity.isFinishing)
    }
}
