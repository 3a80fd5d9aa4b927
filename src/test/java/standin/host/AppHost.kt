// The host's part of running the app under Robolectric, as Android, the device and the browser would do it: start activities, hand back results, play the custom tab.
package standin.host

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.base.MConnectApp
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.home.ui.MapActivity
import com.lorvarix.connect.rapide.login.ui.LoginActivity
import com.lorvarix.connect.rapide.login.viewmodel.LoginViewModel
import com.lorvarix.connect.rapide.onboarding.OnBoardingActivity
import java.io.File
import java.net.CookieManager
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.TimeUnit
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import standin.server.Fixture
import standin.server.FleetServer

class AppHost(private val out: (String) -> Unit = {}) {

    companion object {
        private var last: AppHost? = null

        /**
         * Ends the previous run's app as its process would end: its activities are destroyed, so
         * their scopes and view models stop their work; the server stand-in it signed in to stops.
         */
        fun endLast() {
            last?.end()
            last = null
        }
    }

    private fun end() {
        controllers.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        if (::server.isInitialized) server.stop()
    }

    init {
        last = this
    }

    private val controllers = mutableListOf<ActivityController<out Activity>>()

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Every activity the host has started, in order. */
    val activities = mutableListOf<Activity>()

    private val http = HttpClient.newBuilder()
        .cookieHandler(CookieManager())
        .followRedirects(HttpClient.Redirect.NEVER)
        .build()

    /** Runs as one of the Google emulator images that the app's root check exempts. */
    fun emulator() = ShadowBuild.setFingerprint("google/sdk_gphone64_arm64/emu64a:15/AE3A.240806.005/12228598:user/release-keys")

    /** The device's network: Wi-Fi when online, none otherwise. */
    fun online(online: Boolean) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetwork ?: return
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(network, capabilities)
    }

    /** Taps the launcher icon. */
    fun launch(): Activity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return start(intent)!!
    }

    /** Starts an activity of this app the way Android would for the intent. */
    fun start(intent: Intent): Activity? {
        val component = intent.component
            ?: context.packageManager.resolveActivity(intent, 0)?.activityInfo?.let {
                android.content.ComponentName(it.packageName, it.name)
            }
            ?: return null
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<out Activity>
        val controller = Robolectric.buildActivity(type, Intent(intent).setComponent(component)).setup()
        controllers += controller
        val activity = controller.get()
        activities += activity
        settle()
        return activity
    }

    /** Lets the main looper and the app's background work run until [done] or the time is up. */
    fun settle(timeoutMs: Long = 1500, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(25)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** As [settle], the main looper's clock moving on with real time, so frames, animations and delayed work run too. */
    fun settleFrames(timeoutMs: Long = 30_000, done: () -> Boolean = { false }): Boolean = settle(timeoutMs) {
        ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS)
        done()
    }

    /** The next activity the app asked for, waiting for it up to [timeoutMs] (a loaded machine may take minutes). */
    fun nextStarted(timeoutMs: Long = 120_000): Intent? {
        var next: Intent? = null
        settle(timeoutMs) { shadowOf(context as android.app.Application).nextStartedActivity?.also { next = it } != null }
        return next
    }

    /**
     * Follows the app from screen to screen: starts each activity it asks for, plays the browser
     * for a custom tab, and returns the sign-in stand-in's answer to its caller, until [until]
     * holds for the newest activity or nothing more is asked for. An intent that no activity here
     * takes (the onboarding's launch of another app) starts nothing, as on a device, and the host
     * waits on.
     */
    fun follow(credentials: Pair<String, String>?, until: (Activity) -> Boolean = { false }): Activity? {
        var current = activities.lastOrNull()?.also { if (it !== lastShown) show(it) }
        while (current == null || !until(current)) {
            val next = nextStarted() ?: break
            current = when {
                next.action == Intent.ACTION_VIEW && next.data?.scheme?.startsWith("http") == true ->
                    browse(next.data!!, credentials) ?: break
                next.component?.className?.endsWith("SignInStandInActivity") == true -> answerSignInScreen(next) ?: break
                else -> start(next) ?: continue
            }
            show(current)
        }
        return current
    }

    /**
     * The browser's part of the custom tab: opens the page, signs in with [credentials] (or
     * follows the page's Google link when they are null), and hands the final redirect to the app
     * as the VIEW intent Android would send.
     */
    fun browse(uri: Uri, credentials: Pair<String, String>?): Activity? {
        val page = get(uri.toString())
        out("[browser] ${uri.buildUpon().clearQuery()}")
        val location = if (credentials == null) {
            val google = Regex("href=\"([^\"]*google[^\"]*)\"").find(page.body())!!.groupValues[1]
            redirectOf(get(URI(uri.toString()).resolve(google.replace("&amp;", "&")).toString()))
        } else {
            val form = Regex("<input[^>]*name=\"([^\"]+)\"[^>]*value=\"([^\"]*)\"").findAll(page.body())
                .associate { it.groupValues[1] to it.groupValues[2].replace("&amp;", "&") }
                .plus(mapOf("username" to credentials.first, "password" to credentials.second))
            val action = Regex("<form[^>]*action=\"([^\"]+)\"").find(page.body())!!.groupValues[1]
            val body = form.entries.joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" }
            redirectOf(
                http.send(
                    HttpRequest.newBuilder(URI(uri.toString()).resolve(action))
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                    HttpResponse.BodyHandlers.ofString()
                )
            )
        } ?: return null
        return start(Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE))
    }

    private fun get(url: String) = http.send(HttpRequest.newBuilder(URI(url)).GET().build(), HttpResponse.BodyHandlers.ofString())

    private fun redirectOf(response: HttpResponse<String>): String? = response.headers().firstValue("Location").orElse(null)

    /** Runs the sign-in stand-in's screen and hands its answer back to the activity that asked. */
    private fun answerSignInScreen(request: Intent): Activity? {
        val caller = activities.last()
        val screen = start(request) ?: return null
        val result = shadowOf(screen)
        shadowOf(caller).receiveResult(request, result.resultCode, result.resultIntent)
        settle()
        return caller
    }

    /** The server stand-in that [signIn] started; it stops when the next run starts ([endLast]). */
    lateinit var server: FleetServer
        private set

    /** What the person types on the sign-in page; null when they sign in with Google. */
    var credentials: Pair<String, String>? = null
        private set

    /** The map screen that [toMap] reached. */
    lateinit var map: MapActivity
        private set

    /**
     * The README's start, shared by every signed-in test: resets the static state an earlier run in
     * this JVM left, starts the server stand-in on [port] with the fixture as [configure] changes it,
     * points the Remote Config stand-in at it, runs the device as a Google emulator with Wi-Fi, taps
     * the launcher icon and follows the app [toMap], signing in as the fixture's user (with [google],
     * through the Google sign-in screen).
     */
    fun signIn(port: Int = 0, google: Boolean = false, configure: (Fixture) -> Unit = {}): MapActivity {
        MConnectApp.isConfigFetched = false
        LoginViewModel.clearGeneratedCodes()
        MapActivity.shouldClusterZoom = true
        server = FleetServer.start(Fixture.load().also(configure), port)
        out("Server stand-in at ${server.baseUrl}")
        System.setProperty("remoteconfig.url", server.remoteConfigUrl)
        val fixture = server.fixture
        credentials = fixture.username to fixture.password
        if (google) {
            credentials = null
            System.setProperty("googlesignin.idToken", fixture.googleIdToken)
        }
        emulator()
        online(true)
        launch()
        return toMap()
    }

    /**
     * Follows the app to the map screen as the person would: skips the onboarding, signs in (and taps
     * login again should a sign-in not go through), then lets the map screen run until the ids of
     * the vehicles its list shows satisfy [until] (by default the fixture's twelve).
     */
    fun toMap(until: (List<String>) -> Boolean = { it.size == 12 }): MapActivity {
        var screen = follow(credentials) { it is OnBoardingActivity || it is MapActivity }
        if (screen is OnBoardingActivity) {
            screen.findViewById<View>(R.id.skip_button).performClick()
            screen = follow(credentials) { it is MapActivity }
        }
        for (attempt in 0 until 3) {
            if (screen !is LoginActivity) break
            screen.findViewById<View>(R.id.b_login).performClick()
            screen = follow(credentials) { it is MapActivity }
        }
        map = screen as? MapActivity ?: throw AssertionError("reached ${screen?.javaClass?.simpleName}, not the map screen")
        if (!settleFrames(60_000) { until(listed()) }) throw AssertionError("vehicles listed: ${listed()}")
        return map
    }

    /** The encrypted preferences: the session and the map's settings. */
    val prefs: SharedPreferences get() = KoinJavaComponent.get(SharedPreferences::class.java, named("Encrypted"))

    /** The map screen's list of vehicles. */
    val vehicles: RecyclerView get() = map.findViewById(R.id.vehiclesRecycler)

    /** The ids of the vehicles the list shows, in order. */
    fun listed(): List<String> {
        val adapter = map.findViewById<RecyclerView>(R.id.vehiclesRecycler)?.adapter ?: return emptyList()
        val rows = adapter.javaClass.getDeclaredField("assetList").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (rows.get(adapter) as List<Asset>).map { it.assetId }
    }

    /** The map screen's Google map, once it is ready. */
    fun googleMap(): GoogleMap {
        var googleMap: GoogleMap? = null
        (map.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { googleMap = it }
        settle(30_000) { googleMap != null }
        return googleMap!!
    }

    private val navHost get() = map.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /** The fragment shown in the map screen's nav host, and its destination. */
    fun current(): Fragment? = navHost.childFragmentManager.primaryNavigationFragment

    fun destination(): Int? = navHost.navController.currentDestination?.id

    private var toastsSeen = 0

    /** The texts a person sees on the activity, its dialogs and the toasts shown since last asked. */
    fun texts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        collect(activity.window.decorView, texts)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { collect(it, texts) }
        if (ShadowToast.shownToastCount() > toastsSeen) texts += "[toast] ${ShadowToast.getTextOfLatestToast()}"
        toastsSeen = ShadowToast.shownToastCount()
        return texts
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && !view.text.isNullOrBlank()) texts += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }

    private var shots = 0

    private var lastShown: Activity? = null

    /** Prints the screen's texts and writes its picture under target/screens. */
    fun show(activity: Activity) {
        lastShown = activity
        settle(300)
        out("== ${activity.javaClass.simpleName}")
        texts(activity).forEach { out("   $it") }
        val view = activity.window.decorView
        if (view.width > 0 && view.height > 0) {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(android.graphics.Canvas(bitmap))
            val file = File("target/screens/%02d-%s.png".format(++shots, activity.javaClass.simpleName))
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            out("   (picture: ${file.path})")
        }
    }
}
