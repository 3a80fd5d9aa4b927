/*
 * Top-level helpers that convert between epoch millis, Date, Calendar and strings. Some functions
 * format in UTC and others in the device zone, so the same instant can give different text
 * depending on which one is used. Several functions take a clock time in the device zone and print
 * it as a UTC timestamp. The getMCF functions adapt a skeleton pattern to the locale before
 * formatting.
 */
package com.lorvarix.connect.rapide.common

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs

const val DEFAULT_DATE_TIME_PATTERN_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss"

/**
 * Sets today's date in the device zone to the given time of day, then prints it in UTC. For
 * example, 09:00:00 on a UTC+2 device gives T07:00:00. Milliseconds keep their current value, but
 * the pattern drops them.
 */
fun getLocalTime(hour: Int, minute: Int, second: Int): String {
    val utcDateTimeFormat = SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN_NO_MILLIS, Locale.getDefault())
    utcDateTimeFormat.timeZone = TimeZone.getTimeZone("UTC")

    val dateCalendar = Calendar.getInstance().apply {
        timeZone = TimeZone.getDefault()
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, second)
    }

    return utcDateTimeFormat.format(dateCalendar.time)
}

/**
 * Formats the current instant in UTC with English month abbreviations, so near midnight it can
 * name a different day than the device's local date.
 */
fun getCurrentDate(): String {
    val utcDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.UK)
    utcDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    val dateCalendar = Calendar.getInstance()
    return utcDateFormat.format(dateCalendar.time)
}

/**
 * Keeps the current time of day. A negative day moves forward in time.
 */
fun getPreviousDate(day: Int): Date = Calendar.getInstance().apply {
    add(Calendar.DATE, -day)
}.time

fun getDateFromEpochTime(epochTime: Long): String {
    val itemDate = Date(epochTime)
    val utcDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.UK)
    utcDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    return utcDateFormat.format(itemDate)
}

fun getUTCTime(epochTime: Long): String {
    val itemDate = Date(epochTime)
    val utcDateFormat = SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN_NO_MILLIS, Locale.UK)
    utcDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    return utcDateFormat.format(itemDate)
}

/**
 * Works like the three-argument overload, but uses the calendar day of epochTime as seen in the
 * device zone.
 */
fun getLocalTime(epochTime: Long, hour: Int, minute: Int, second: Int): String {
    val utcDateTimeFormat = SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN_NO_MILLIS, Locale.getDefault())
    utcDateTimeFormat.timeZone = TimeZone.getTimeZone("UTC")

    val dateCalendar = Calendar.getInstance().apply {
        time = Date(epochTime)
        timeZone = TimeZone.getDefault()
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, second)
    }
    return utcDateTimeFormat.format(dateCalendar.time)
}

/**
 * Milliseconds are not cleared, unlike withStartOfDay.
 */
fun getCurrentDateMidnight(): Date {
    val today = Calendar.getInstance()
    today[Calendar.HOUR_OF_DAY] = 0
    today[Calendar.MINUTE] = 0
    today[Calendar.SECOND] = 0
    return today.time
}

fun getCurrentMonth(): String {
    // The leading space in the pattern makes the result begin with a space.
    val utcDateFormat = SimpleDateFormat(" MMMM", Locale.UK)
    utcDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    val dateCalendar = Calendar.getInstance()
    return utcDateFormat.format(dateCalendar.time)
}

/**
 * Parses in the device zone, unlike parseStringToDate, which reads the text as UTC. Text that does
 * not match the pattern throws ParseException.
 */
fun getDateTime(time: String): Date {
    val format = SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN_NO_MILLIS, Locale.UK)
    return format.parse(time)!!
}

/**
 * Seconds are zeroed on both sides, then the difference is returned in whole seconds. It is
 * positive when startDate is later. For example, 10:05:30 minus 10:00:10 becomes 10:05:00 minus
 * 10:00:00, which gives 300.
 */
fun getInterval(startDate: Date, endDate: Date): Long {
    val startCal = Calendar.getInstance()
    startCal.time = startDate
    startCal[Calendar.SECOND] = 0
    val endCal = Calendar.getInstance()
    endCal.time = endDate
    endCal[Calendar.SECOND] = 0
    val duration = startCal.time.time - endCal.time.time
    return duration / 1000
}

/**
 * Because of abs, a time 12 hours away in either direction counts. A gap of exactly 12 hours
 * returns false.
 */
fun moreThan12Hours(timeInMillis: Long): Boolean {
    val millis = TimeUnit.HOURS.toMillis(12)
    val currentTime = Calendar.getInstance().timeInMillis
    return abs(currentTime - timeInMillis) > millis
}

fun Date.withStartOfDay(): Date = Calendar.getInstance(TimeZone.getDefault())
        .apply {
            time = this@withStartOfDay
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time

fun Date.withEndOfDay(): Date = Calendar.getInstance(TimeZone.getDefault())
        .apply {
            time = this@withEndOfDay
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 999)
        }.time

/**
 * Both dates are printed in the device zone and locale, and they count as the same day when the
 * strings match.
 */
fun isToday(date: Date): Boolean {
    val today = getCurrentDateMidnight()
    val dateFormatter = SimpleDateFormat("dd MMM yyyy")

    return dateFormatter.format(date) == dateFormatter.format(today)
}

fun parseStringToDate(time: String, pattern: String): Date? {
    val selectedDateFormat = SimpleDateFormat(pattern, Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    return selectedDateFormat.parse(time)
}

fun getMCFDateString(calendar: Calendar, formatStyle: MCFDateFormat, locale: Locale = Locale.getDefault()): String =
        getMCFDateString(calendar.time, formatStyle, locale)

fun getMCFDateString(
        dateString: String,
        formatStyle: MCFDateFormat,
        locale: Locale = Locale.getDefault(),
        dateStringPattern: String = DEFAULT_DATE_TIME_PATTERN_NO_MILLIS
): String {
    val date = parseStringToDate(dateString, dateStringPattern)
    return getMCFDateString(date ?: Date(), formatStyle, locale)
}

/**
 * getBestDateTimePattern reorders the skeleton for the locale. For exactly Locale.US, leading
 * zeros are then dropped: dd becomes d, and MM becomes M only when there is no MMM, so month names
 * stay intact. For example, MM/dd/yy becomes M/d/yy.
 */
fun getMCFDateString(date: Date, formatStyle: MCFDateFormat, locale: Locale = Locale.getDefault()): String {
    val localeDateFormat = DateFormat.getBestDateTimePattern(locale, formatStyle.pattern).run {
        when (locale) {
            Locale.US -> {
                val formatUs = replace("dd", "d")
                if (!formatUs.contains("MMM"))
                    formatUs.replace("MM", "M")
                else
                    formatUs
            }
            else -> this
        }

    }
    val selectedDateFormat = SimpleDateFormat(localeDateFormat, locale).apply {
        timeZone = TimeZone.getDefault()
    }
    return selectedDateFormat.format(date)
}


fun getMCFTimeString(context: Context, dateString: String, dateStringPattern: String = DEFAULT_DATE_TIME_PATTERN_NO_MILLIS): String {
    val date = parseStringToDate(dateString, dateStringPattern)
    return getMCFTimeString(context, date ?: Date())
}

/**
 * getTimeFormat follows the device's 12- or 24-hour setting.
 */
fun getMCFTimeString(context: Context, date: Date): String {
    return DateFormat.getTimeFormat(context).apply {
        timeZone = TimeZone.getDefault()
    }.format(date)
}
