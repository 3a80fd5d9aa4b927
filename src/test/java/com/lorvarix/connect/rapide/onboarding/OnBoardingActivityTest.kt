/*
 * Starts a FleetServer and points Remote Config at it through the remoteconfig.url system
 * property. It then launches the app with onboarding not yet seen and walks every page of
 * OnBoardingActivity's ViewPager2, checking each page against the on_boarding_titles and
 * on_boarding_msgs arrays. After the pages it checks the back button, that get started opens
 * LoginActivity, that the show_onboarding flag is false and that a second launch goes straight to
 * login. The finally block stops the server even when an assertion fails.
 */
package com.lorvarix.connect.rapide.onboarding

import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.viewpager2.widget.ViewPager2
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.login.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.host.AppHost
import standin.server.FleetServer

@RunWith(RobolectricTestRunner::class)
class OnBoardingActivityTest {

    /** J3: one page per title with its message and image, one marker each with the current one filled, back, get started → login, not shown again. */
    @Test
    fun pagesWithMarkersThenGetStartedGoesToLogin() {
        val server = FleetServer.start(0)
        try {
            System.setProperty("remoteconfig.url", server.remoteConfigUrl)
            val host = AppHost()
            host.emulator()
            host.online(true)
            host.launch()
            // Onboarding has not been marked seen, so the first started activity is
            // OnBoardingActivity.
            val screen = host.start(host.nextStarted()!!) as OnBoardingActivity
            val titles = screen.resources.getStringArray(R.array.on_boarding_titles)
            val msgs = screen.resources.getStringArray(R.array.on_boarding_msgs)
            val pager = screen.findViewById<ViewPager2>(R.id.on_boarding_view_pager)
            val markers = screen.findViewById<ViewGroup>(R.id.on_boarding_marker_container)
            val back = screen.findViewById<View>(R.id.back_button)
            val getStarted = screen.findViewById<View>(R.id.b_on_board_get_started)
            // Pages and markers are both expected to number one per title.
            assertEquals(titles.size, pager.adapter!!.itemCount)
            assertEquals(titles.size, markers.childCount)

            for (page in titles.indices) {
                // Passing false turns off the smooth scroll, so the page changes at once.
                pager.setCurrentItem(page, false)
                // ViewPager2's FragmentStateAdapter tags each fragment "f" plus its item id, which
                // by default is the position. This waits until that page's view exists.
                assertTrue(host.settle { screen.supportFragmentManager.findFragmentByTag("f$page")?.view != null })
                val view = screen.supportFragmentManager.findFragmentByTag("f$page")!!.requireView()
                assertEquals(titles[page], view.findViewById<TextView>(R.id.on_boarding_text_title).text.toString())
                assertEquals(msgs[page], view.findViewById<TextView>(R.id.on_boarding_text_msg).text.toString())
                // Page n is expected to show the drawable named onboaring_img_n.
                assertEquals(drawable("onboaring_img_$page"), resOf(view.findViewById(R.id.on_boarding_image)))
                // Exactly one marker is filled, and it is the current page's.
                assertEquals(
                    titles.indices.map { if (it == page) R.drawable.onboarding_full_circle else R.drawable.onboarding_empty_circle },
                    markers.children.map { resOf(it.findViewById(R.id.on_boarding_circle)) }.toList()
                )
                // Back shows on every page but the first, and get started shows only on the last.
                assertEquals(page > 0, back.visibility == View.VISIBLE)
                assertEquals(page == titles.size - 1, getStarted.visibility == View.VISIBLE)
            }

            // The loop ended on the last page, so back lands on the page before it.
            back.performClick()
            assertEquals(titles.size - 2, pager.currentItem)
            // Moves back to the last page so that get started is visible to click.
            pager.setCurrentItem(titles.size - 1, false)
            getStarted.performClick()
            assertEquals(LoginActivity::class.java.name, host.nextStarted()?.component?.className)
            assertTrue(screen.isFinishing)
            // The default is true, so a missing key fails this check as well.
            assertFalse(GlobalContext.get().get<SharedPreferences>().getBoolean("show_onboarding", true))

            // With the flag saved as false, this launch skips onboarding.
            host.launch()
            assertEquals(LoginActivity::class.java.name, host.nextStarted()?.component?.className)
        } finally {
            server.stop()
        }
    }

    /**
     * Looks up the drawable's id through reflection on R.drawable by field name, and throws if
     * there is no such field.
     */
    private fun drawable(name: String) = R.drawable::class.java.getField(name).getInt(null)

    /**
     * Robolectric's drawable shadow records the resource id the drawable was made from.
     */
    private fun resOf(image: ImageView) = shadowOf(image.drawable).createdFromResId
}
