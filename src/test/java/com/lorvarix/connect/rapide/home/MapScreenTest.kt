/*
 * Checks the map screen of a signed-in MapActivity through AppHost. It covers vehicle markers and
 * their icons, clustering by camera zoom and by the settings slider, the info window, and the
 * camera saved around a detail visit. It also covers the settings sheet on phone and tablet, the
 * feedback mail and logout. Each test signs in afresh, then reads the GoogleMap's markers and the
 * shared preferences that the app writes. Icons are checked pixel for pixel against bitmaps drawn
 * by the private helpers, which also open settings and move the camera.
 */
package com.lorvarix.connect.rapide.home

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.slider.Slider
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.StaticCluster
import com.google.maps.android.ui.IconGenerator
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.common.room.database.AppDatabase
import com.lorvarix.connect.rapide.home.ui.MapActivity
import com.lorvarix.connect.rapide.home.ui.fragments.MapModalBottomSheetDialog
import com.lorvarix.connect.rapide.home.ui.fragments.TabletMapModalDialog
import com.lorvarix.connect.rapide.home.ui.model.MapItems
import com.lorvarix.connect.rapide.home.ui.renderer.MapItemsRenderer
import com.lorvarix.connect.rapide.login.ui.LoginActivity
import com.lorvarix.connect.rapide.mixpanel.Mixpanel
import com.mixpanel.android.mpmetrics.MixpanelAPI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.host.AppHost

/**
 * Native graphics mode makes drawing into a Bitmap produce real pixels, so that sameAs compares
 * actual icons.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class MapScreenTest {

    private val host = AppHost()

    @Test
    fun vehiclesOnTheMapWithIconsClustersInfoWindowAndSavedCamera() {
        val activity = host.signIn()
        val map = host.googleMap()
        // A lambda rather than a list, so every call reads the markers again after the map
        // changes; hidden markers stay in map.markers and are filtered out here.
        val shown = { map.markers.filter { it.isVisible } }
        // Every vehicle with a position (not the private V-1009) as an item marker.
        assertTrue(host.settle(20_000) { shown().count { it.title != null } == 11 })
        assertFalse(shown().any { it.title == "Van 09" })

        // Icon: type (car for one not in R.array.asset_type), event colour, heading, zoom range.
        val z = map.cameraPosition.zoom.let { if (it <= 5) 0 else if (it < 12) 1 else 2 }
        // Each expected name is type, event colour and heading, in that order; the zoom suffix is
        // added when the drawable is looked up.
        mapOf("Truck 03" to "truck_red_nne", "Minibus 11" to "car_red_nww", "EV 04" to "van_red_sse",
            "Van 08" to "van_blue_see", "Van 12" to "van_blue_nww", "Truck 10" to "truck_red_ssw")
            .forEach { (title, name) ->
                val icon = shown().first { it.title == title }.icon.bitmap
                // The drawable is resolved by name at run time, so a misspelt name fails inside
                // drawable rather than in this assertion.
                assertTrue("$title is $name", icon.sameAs(drawable(activity, "${name}_z$z")))
            }

        // Zoomed out below the cluster zoom setting (8), the fleet is one cluster showing its count.
        move(map, LatLng(45.75, 4.86), 4f)
        // A single visible marker with no title is one cluster holding the whole fleet.
        assertTrue(host.settle(30_000) { shown().size == 1 && shown()[0].title == null })
        // The cluster icon must show 11, the same number as the titled markers counted above.
        assertTrue(shown()[0].icon.bitmap.sameAs(clusterIcon(activity, "11")))

        // Zoomed in again: markers, and the info window with title and snippet.
        move(map, LatLng(45.80, 4.87), 13f)
        assertTrue(host.settle(30_000) { shown().count { it.title != null } == 11 })
        // Opening the window through the marker makes the map build the view that is read below.
        shown().first { it.title == "Truck 03" }.showInfoWindow()
        val window = map.infoWindowView!!
        assertEquals("Truck 03", window.findViewById<TextView>(R.id.title).text.toString())
        val snippet = window.findViewById<TextView>(R.id.snippet)
        assertEquals(View.VISIBLE, snippet.visibility)
        assertTrue(snippet.text.startsWith("Léa Moreau\n"))
        // An empty snippet must hide the snippet view entirely rather than show a blank line.
        shown().first { it.title == "Truck 10" }.apply { setSnippet("") }.showInfoWindow()
        assertEquals(View.GONE, map.infoWindowView!!.findViewById<TextView>(R.id.snippet).visibility)

        // A row's tap saves the camera; back from the detail restores it (auto-zoom off, else the
        // list's next load fits the fleet again).
        host.prefs.edit().putBoolean("Auto_Zoom", false).commit()
        move(map, LatLng(45.70, 4.90), 13f)
        // Tapping the first list row opens its detail, which moves the camera away from latitude
        // 45.70.
        host.vehicles.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(host.settle(30_000) { map.cameraPosition.target.latitude != 45.70 })
        // After back, the camera must return to within 1e-4 degrees of the saved target and to
        // exactly zoom 13.
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertTrue(host.settle(30_000) {
            map.cameraPosition.target.let { Math.abs(it.latitude - 45.70) < 1e-4 && Math.abs(it.longitude - 4.90) < 1e-4 } &&
                map.cameraPosition.zoom == 13f
        })

        // Past 99 a cluster reads "99+" (a renderer of its own: its manager takes the map's listeners).
        val renderer = MapItemsRenderer(activity, map, ClusterManager(activity, map), activity.lifecycleScope)
        // clusterOf reaches the private descriptor method by reflection. 150 items must read
        // "99+", while 99 items still read as the plain number.
        assertTrue(clusterOf(renderer, 150).sameAs(clusterIcon(activity, "99+")))
        assertTrue(clusterOf(renderer, 99).sameAs(clusterIcon(activity, "99")))
    }

    @Test
    fun settingsAreSavedAndReachTheMap() {
        val activity = host.signIn()
        val map = host.googleMap()
        // The phone must get the base sheet; the next line rules out the tablet variant.
        val sheet = openSettings(activity) as MapModalBottomSheetDialog
        assertFalse(sheet is TabletMapModalDialog)
        val view = sheet.requireView()
        // The account fields fill in later, hence the wait on the name before the email is read.
        assertTrue(host.settle { view.findViewById<TextView>(R.id.accountName).text == "Alex Martin" })
        assertEquals("alex.martin@example.com", view.findViewById<TextView>(R.id.accountEmail).text.toString())

        // Three taps follow: terrain map type, traffic on, and auto-zoom, which was on, turned
        // off.
        view.findViewById<View>(R.id.mapTerrain).performClick()
        view.findViewById<View>(R.id.traffic_toggle).performClick()
        view.findViewById<View>(R.id.map_autozoom_toggle).performClick()
        host.settle(300)
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.mapType)
        // The map type is stored as the GoogleMap constant itself, so the map and the preference
        // are checked against the same value.
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, host.prefs.getInt("Map_View_Mode", 0))
        assertTrue(map.isTrafficEnabled && host.prefs.getBoolean("Traffic_Mode", false))
        assertFalse(host.prefs.getBoolean("Auto_Zoom", true))

        // Slider positions 10 and 12 stand for zooms 11 and 14; at zoom 12 only the latter clusters.
        move(map, LatLng(45.75, 4.86), 12f)
        val slider = view.findViewById<Slider>(R.id.marker_cluster_slider)
        slider.value = 10f
        host.settle(300)
        assertEquals(11f, host.prefs.getFloat("Cluster_Zoom", 0f))
        // MapActivity.shouldClusterZoom is a static flag read here directly. With the camera at
        // 12, a cluster zoom of 11 gives false and a cluster zoom of 14 gives true.
        assertFalse(MapActivity.shouldClusterZoom)
        slider.value = 12f
        host.settle(300)
        assertEquals(14f, host.prefs.getFloat("Cluster_Zoom", 0f))
        assertTrue(MapActivity.shouldClusterZoom)
        // The slider alone, the camera still, takes the markers out of their clusters and back.
        move(map, LatLng(45.75, 4.86), 9f)
        // With the camera at 9, position 8 lets all 11 markers stand alone. Position 10 means zoom
        // 11, which is above the camera, so some markers fold into an untitled cluster.
        slider.value = 8f
        assertTrue(host.settleFrames(10_000) { map.markers.count { it.isVisible } == 11 })
        slider.value = 10f
        assertTrue(host.settleFrames(10_000) { map.markers.filter { it.isVisible }.let { m -> m.size < 11 && m.any { it.title == null } } })
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-mdpi")
    fun onATabletSettingsAreADialogBesideTheSidePanel() {
        val activity = host.signIn()
        val behavior = BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_sheet))
        // On a tablet the side panel is capped at the bottom_sheet_max_size dimension, compared in
        // whole pixels because maxWidth is an Int.
        assertEquals(activity.resources.getDimension(R.dimen.bottom_sheet_max_size).toInt(), behavior.maxWidth)
        val dialog = openSettings(activity)
        assertTrue(dialog is TabletMapModalDialog)
        // The system can recreate it (after a rotation or a process restore).
        assertTrue(activity.supportFragmentManager.fragmentFactory.instantiate(activity.classLoader, dialog.javaClass.name) is TabletMapModalDialog)
        // The tablet dialog's views are searched from its window's decor view.
        val view = dialog.dialog!!.window!!.decorView
        assertTrue(host.settle { view.findViewById<TextView>(R.id.accountName).text == "Alex Martin" })
        view.findViewById<View>(R.id.mapSatellite).performClick()
        host.settle(300)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, host.googleMap().mapType)
    }

    @Test
    fun feedbackOpensAMailWithCcAndBcc() {
        val activity = host.signIn()
        // The feedback row first opens a dialog, and that dialog's own feedback button starts the
        // mail.
        openSettings(activity).requireView().findViewById<View>(R.id.feedback).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The message must end with the feedback address after a space.
        assertTrue(dialog.findViewById<TextView>(R.id.message).text.endsWith(" fleet-feedback@example.com"))
        dialog.findViewById<Button>(R.id.feedback).performClick()
        // nextStarted gives the next intent the app started, here the mail.
        val mail = host.nextStarted()!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        val uri = mail.data.toString()
        assertTrue(uri, uri.startsWith("mailto:fleet-feedback@example.com?subject="))
        // The subject ends with a parenthesised part, followed in this order by cc, bcc and then
        // the body.
        assertTrue(uri, uri.contains("/C-1042/P-2001)&cc=fleet-support@example.com&bcc=fleet-archive@example.com&body="))
    }

    @Test
    fun logoutClearsRowsAndPrefsResetsMixpanelAndGoesToLogin() {
        val activity = host.signIn()
        // The same token returns the app's shared instance, so distinctId is the signed-in user's
        // id; logout must replace it.
        val mixpanel = MixpanelAPI.getInstance(activity, Mixpanel.LIVE_TOKEN, true)
        val user = mixpanel.distinctId
        // The Room database comes from Koin, so it is the instance the app clears on logout.
        val db = KoinJavaComponent.get<AppDatabase>(AppDatabase::class.java)
        openSettings(activity).requireView().findViewById<View>(R.id.logout).performClick()
        assertEquals(LoginActivity::class.java.name, host.nextStarted()?.component?.className)
        // Clearing finishes some time after the tap, so both tables are polled on the IO
        // dispatcher until they are empty.
        assertTrue(host.settle(30_000) {
            runBlocking(Dispatchers.IO) { db.loggedUserDao().get().isEmpty() && db.assetDao().getVehiclesAll().isEmpty() }
        })
        // Null means each key was removed or set to null, not left holding a value.
        assertEquals(null, host.prefs.getString("token", null))
        assertEquals(null, host.prefs.getString("customerId", null))
        assertNotEquals(user, mixpanel.distinctId)
    }

    /**
     * Taps settings and waits until the fragment tagged "settings" has a view. The cast assumes
     * that both layouts use MapModalBottomSheetDialog or its tablet subclass.
     */
    private fun openSettings(activity: MapActivity): MapModalBottomSheetDialog {
        activity.findViewById<View>(R.id.settings_button).performClick()
        host.settle { activity.supportFragmentManager.findFragmentByTag("settings")?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("settings") as MapModalBottomSheetDialog
    }

    /**
     * moveCamera applies the change at once; the settle afterwards gives clustering and camera
     * listeners time to react.
     */
    private fun move(map: GoogleMap, target: LatLng, zoom: Float) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom))
        host.settle(500)
    }

    /**
     * Draws the named drawable at its intrinsic size into a new ARGB_8888 bitmap, the form that
     * sameAs compares with marker icons.
     */
    private fun drawable(context: Context, name: String): Bitmap {
        val drawable = ContextCompat.getDrawable(context, context.resources.getIdentifier(name, "drawable", context.packageName))!!
        return Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888).also {
            drawable.setBounds(0, 0, it.width, it.height)
            drawable.draw(Canvas(it))
        }
    }

    /**
     * Builds an expected cluster icon from custom_cluster_icon, inflated with no parent and no
     * background, with the given text.
     */
    private fun clusterIcon(activity: MapActivity, text: String): Bitmap = IconGenerator(activity).apply {
        setContentView(activity.layoutInflater.inflate(R.layout.custom_cluster_icon, null))
        setBackground(null)
    }.makeIcon(text)

    /**
     * Fills a StaticCluster with size items at one point and calls the private
     * getDescriptorForCluster by reflection. It returns the resulting bitmap.
     */
    private fun clusterOf(renderer: MapItemsRenderer, size: Int): Bitmap {
        val cluster = StaticCluster<MapItems>(LatLng(45.75, 4.86))
        repeat(size) { cluster.add(MapItems(LatLng(45.75, 4.86), "v$it", "", "V$it", "stopped", "van")) }
        val method = MapItemsRenderer::class.java.getDeclaredMethod("getDescriptorForCluster", Cluster::class.java)
        method.isAccessible = true
        return (method.invoke(renderer, cluster) as com.google.android.gms.maps.model.BitmapDescriptor).bitmap
    }
}
