/*
 * Resolves resource IDs at runtime from event-type or drawable names, falling back to fixed
 * resources when the name has no match, and builds small UI pieces from them: a coloured oval, a
 * journey marker bitmap drawn off-screen from an inflated layout, and linkified text. Other
 * helpers format durations and numbers, build and launch a mailto feedback intent guarded by email
 * validation, check the active network's transport, and convert kilometre values. Every member is
 * stateless and reads only its arguments, the Context and the constant.
 */
package com.lorvarix.connect.rapide.common

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.home.ui.model.CircleType

import java.util.Locale

object Utils {
    // Use this KM to MILES value, don't change it!
    const val KM_TO_MILES = 0.621371192

    /**
     * Builds "<package>:string/<name>" with spaces turned into underscores and lowercased in the
     * default locale, so "Harsh Brake" looks up string/harsh_brake; getIdentifier returns 0 when
     * nothing matches, so "ping" in any case maps to R.string.timed and every other miss to
     * R.string.undefined.
     */
    fun getStringEventType(context: Context, eventType: String): Int {
        val pack = context.packageName
        val identifier = pack + ":string/" + eventType.replace(' ', '_').lowercase(Locale.getDefault())
        val id = context.resources.getIdentifier(identifier, null, null)

        if (id != 0) {
            return id
        } else if (eventType.equals("ping", true)) {
            return R.string.timed
        }
        return R.string.undefined
    }

    /**
     * Same lookup as getStringEventType but with an "event_type_" prefix under color; the result
     * is a colour resource ID, not a colour value, which is why callers pass it through getColor.
     */
    fun getColorEventType(context: Context, eventType: String): Int {
        val pack = context.packageName
        val id =
            "$pack:color/event_type_${eventType.replace(' ', '_').lowercase(Locale.getDefault())}"
        val colorId = context.resources.getIdentifier(id, null, null)

        if (colorId != 0) {
            return colorId
        } else if (eventType.equals("ping", true)) {
            return R.color.event_type_timed
        }
        return R.color.event_type_undefined
    }

    /**
     * The 20x20 size set here is the drawable's intrinsic size in pixels.
     */
    fun generateEventTypeCircle(context: Context, eventType: String): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(context.getColor(getColorEventType(context, eventType)))
            setSize(20, 20)
        }
    }

    /**
     * Each entry gets " \n" after it, plus an extra newline when addLines is true, so the result
     * always ends with a newline unless the array is empty, which gives "".
     */
    fun getArrayAsString(context: Context, arrayId: Int, addLines: Boolean): String {
        val sb = StringBuilder()
        for (line in context.resources.getTextArray(arrayId)) {
            sb.append(line).append(" \n")

            if (addLines) {
                sb.append("\n")
            }
        }

        return sb.toString()
    }

    /**
     * FIRST and LAST inflate the start/end layout and set its icon and number; LAST shows
     * segmentNo + 1, so segmentNo 4 draws "5". Any other type inflates the segment layout and
     * leaves it as inflated. Views are inflated without a parent, so they must be measured and
     * laid out by hand before drawing.
     */
    fun loadJourneySegmentCircleFromView(
        context: Context,
        segmentNo: Int,
        type: CircleType,
    ): Bitmap {

        val resource: View = when (type) {
            CircleType.FIRST, CircleType.LAST -> LayoutInflater.from(context)
                .inflate(R.layout.view_marker_journey_start_or_end, null )

            else -> LayoutInflater.from(context)
                .inflate(R.layout.view_marker_journey_segment, null)
        }

        when (type) {
            CircleType.FIRST -> {
                resource.findViewById<AppCompatImageView>(R.id.i_sg_circle)
                    .setImageResource(R.drawable.ic_circle_journey_start)
                resource.findViewById<TextView>(R.id.t_sg_segment_no)
                    .text = segmentNo.toString()
                Log.v("MConnect", "Generated normal segment bitmap NO: $segmentNo")
            }

            CircleType.LAST -> {
                resource.findViewById<AppCompatImageView>(R.id.i_sg_circle)
                    .setImageResource(R.drawable.ic_circle_journey_end)
                resource.findViewById<TextView>(R.id.t_sg_segment_no)
                    .text = (segmentNo + 1).toString()
                Log.v("MConnect", "Generated FINAL segment bitmap NO: ${segmentNo + 1}")
            }

            else -> {
            }
        }

        // Measured sizes are 0 until measure runs, so this must precede createBitmap; layout then
        // places the children inside those bounds before draw renders them onto the bitmap's
        // canvas.
        resource.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val bitmap = Bitmap.createBitmap(
            resource.measuredWidth,
            resource.measuredHeight,
            Bitmap.Config.ARGB_8888,
        )

        val canvas = Canvas(bitmap)
        resource.layout(0, 0, resource.measuredWidth, resource.measuredHeight)
        resource.draw(canvas)

        return bitmap
    }

    /**
     * Seconds below a minute are dropped; 3725 s gives hours 1 and minutes 2, formatted as the
     * hours string, ", ", then the minutes string. Under an hour only the minutes string appears.
     */
    fun formatTimeDuration(context: Context, durationInSec: Long): String {
        val duration = StringBuilder()
        val hours = durationInSec / 3600
        val minutes = durationInSec % 3600 / 60

        if (hours > 0) {
            duration.append(String.format(context.getString(R.string.time_hours), hours))

            if (minutes > 0) duration.append(", ")
        }
        duration.append(String.format(context.getString(R.string.time_mins), minutes))
        return duration.toString()
    }

    /**
     * Unknown drawable names fall back to the search icon instead of returning 0.
     */
    fun getDrawableByName(context: Context, drawableName: String): Int {
        val iconPath: String = context.packageName + ":drawable/" + drawableName
        val iconRes: Int = context.resources.getIdentifier(iconPath, null, null)

        if (iconRes != 0) {
            return iconRes
        }

        return R.drawable.ic_search_inactive // customize search icon here
    }

    fun format(value: Double, digits: Int): String {
        // Uses the default locale, so format(3.14159, 2) gives "3.14" or "3,14".
        return String.format("%." + digits + "f", value)
    }

    /**
     * Three passes add web, phone (tel:) and email spans; the movement method is what makes those
     * spans respond to taps.
     */
    fun linkify(textView: TextView) {
        Linkify.addLinks(textView, Linkify.WEB_URLS)
        Linkify.addLinks(textView, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter)
        Linkify.addLinks(textView, Patterns.EMAIL_ADDRESS, "mailTo:")
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Returns without doing anything when the recipient fails isValidEmail; cc and bcc are
     * appended only when they pass the same check. The subject carries the app name, the Android
     * release, customerId and userId. If starting the activity throws, the exception is caught and
     * nothing else happens.
     */
    fun composeEmail(
        context: Context,
        email: String?,
        customerId: String,
        userId: String,
        cc: String? = null,
        bcc: String? = null,
    ) {
        if (!isValidEmail(email)) return

        val subject = "${context.getString(R.string.app_name)} Feedback (Android " +
            "${Build.VERSION.RELEASE}, Ver 3.3.19/125/$customerId/$userId)"

        val uri = StringBuilder("mailto:").apply {
            append(email)
            append("?subject=")
            append(subject)

            if (isValidEmail(cc)) {
                append("&cc=")
                append(cc)
            }

            if (isValidEmail(bcc)) {
                append("&bcc=")
                append(bcc)
            }

            append("&body=")
        }

        val intent = Intent(Intent.ACTION_SENDTO).apply {
            type = "message/rfc822"
            data = Uri.parse(uri.toString())
        }

        try {
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * Null or empty input returns false before the pattern is tried.
     */
    fun isValidEmail(email: String?): Boolean {
        return !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Returns false when there is no active network or no capabilities for it, and true only for
     * Wi-Fi, cellular, Ethernet, Bluetooth or VPN transports; it does not check whether the
     * network actually reaches the internet.
     */
    fun isConnected(context: Context): Boolean {
        var result = false
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.apply {
            val network = activeNetwork ?: return false
            getNetworkCapabilities(network)?.apply {
                result = when {
                    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
                    hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
                    else -> false
                }
            }
        }
        return result
    }

    fun convertKmForDisplay(value: Double): Float {
        return (value).toFloat()
    }

    /**
     * The multiplication is done in Float, so 10.0 km gives roughly 6.21 miles.
     */
    fun convertKmToMiles(value: Double): Float {
        return value.toFloat() * KM_TO_MILES.toFloat()
    }
}
