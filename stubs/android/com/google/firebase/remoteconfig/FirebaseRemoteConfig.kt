// A stand-in for Firebase Remote Config, because no registry here serves Firebase: defaults from an XML resource, values fetched as a JSON object from the URL in the system property remoteconfig.url, activated values kept in the app's storage.
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Getters answer the activated value, else the default, else "", 0 or false. Fetches run on a
 * background thread; their tasks complete on the main thread.
 */
class FirebaseRemoteConfig private constructor(private val app: Application) {
    @Volatile
    private var defaults: Map<String, String> = emptyMap()

    /** The app's own storage for the activated values, which Firebase keeps across restarts. */
    private val store = app.getSharedPreferences("remote_config_activated", Context.MODE_PRIVATE)

    @Volatile
    private var activated: Map<String, String> = store.all.mapValues { it.value.toString() }
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var lastFetched: Map<String, String>? = null
    private var lastFetchMillis = 0L
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /** Reads a <defaultsMap> of <entry><key/><value/></entry> elements. */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val values = HashMap<String, String>()
        val parser = app.resources.getXml(resourceId)
        try {
            var tag: String? = null
            var key: String? = null
            var value: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> tag = parser.name
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text.trim()
                        "value" -> value = parser.text
                    }
                    XmlPullParser.END_TAG -> {
                        tag = null
                        if (parser.name == "entry") {
                            key?.let { values[it] = value ?: "" }
                            key = null
                            value = null
                        }
                    }
                }
            }
        } finally {
            parser.close()
        }
        defaults = values
        return Tasks.forResult(null)
    }

    /**
     * Succeeds with true when the fetched values differ from the active ones. Within the minimum
     * fetch interval of the last fetch, its values are activated again without a request.
     */
    fun fetchAndActivate(): Task<Boolean> {
        val source = TaskCompletionSource<Boolean>()
        val cached = lastFetched
        if (cached != null && System.currentTimeMillis() - lastFetchMillis < settings.minimumFetchIntervalInSeconds * 1000) {
            mainHandler.post { source.setResult(activate(cached)) }
            return source.task
        }
        Thread({
            val fetched = try {
                Result.success(fetch())
            } catch (e: Exception) {
                Result.failure(e)
            }
            mainHandler.post {
                fetched.onSuccess {
                    lastFetched = it
                    lastFetchMillis = System.currentTimeMillis()
                    source.setResult(activate(it))
                }.onFailure {
                    source.setException(it as? FirebaseRemoteConfigServerException
                        ?: FirebaseRemoteConfigClientException("Remote config fetch failed: $it", it))
                }
            }
        }, "remote-config-fetch").start()
        return source.task
    }

    private fun fetch(): Map<String, String> {
        val url = System.getProperty(URL_PROPERTY) ?: throw IOException("system property $URL_PROPERTY is not set")
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode !in 200..299) {
                throw FirebaseRemoteConfigServerException("HTTP ${connection.responseCode} from $url")
            }
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            return json.keys().asSequence().associateWith { json.get(it).toString() }
        } finally {
            connection.disconnect()
        }
    }

    private fun activate(values: Map<String, String>): Boolean {
        val changed = values != activated
        activated = values
        store.edit().clear().apply { values.forEach { (key, value) -> putString(key, value) } }.apply()
        return changed
    }

    fun getString(key: String): String = activated[key] ?: defaults[key] ?: ""

    fun getLong(key: String): Long = firstValue(key) { it.trim().toLongOrNull() } ?: 0L

    fun getBoolean(key: String): Boolean = firstValue(key) {
        when (it.trim().lowercase()) {
            "1", "true", "t", "yes", "y", "on" -> true
            "0", "false", "f", "no", "n", "off", "" -> false
            else -> null
        }
    } ?: false

    /** The activated value if it converts, else the default if it converts. */
    private fun <T> firstValue(key: String, convert: (String) -> T?): T? =
        activated[key]?.let(convert) ?: defaults[key]?.let(convert)

    companion object {
        /** The system property that holds the URL of the values to fetch; unset, every fetch fails. */
        const val URL_PROPERTY = "remoteconfig.url"

        private var instance: FirebaseRemoteConfig? = null

        /** One instance per application, that is per process (under Robolectric, per test). */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig {
            val app = ActivityThread.currentApplication()
            return instance?.takeIf { it.app === app } ?: FirebaseRemoteConfig(app).also { instance = it }
        }
    }
}
