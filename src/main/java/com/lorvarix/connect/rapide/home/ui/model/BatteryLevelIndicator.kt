/*
 * Turns a battery percentage into one of seven level buckets, each giving a drawable resource for
 * the charging and the not-charging state. Callers first pick a bucket with fromBatteryLevel, then
 * ask it for an icon with getBatteryIndicator. Each bucket's lower bound is held in batteryLevel,
 * and the lookup ranges are built from those values at every call.
 */
package com.lorvarix.connect.rapide.home.ui.model

import com.lorvarix.connect.rapide.R

enum class BatteryLevelIndicator(var batteryLevel: Int) {
    ZERO(0) {
        override fun getBatteryIndicator(charging: Boolean): Int {
            return if (charging) R.drawable.ev_battery_00_plugged_in else R.drawable.ev_battery_00
        }
    },
    TEN(10) {
        override fun getBatteryIndicator(charging: Boolean): Int {
            return if (charging) R.drawable.ev_battery_10_plugged_in else R.drawable.ev_battery_10
        }
    },
    TWENTY(20) {
        override fun getBatteryIndicator(charging: Boolean): Int {
            return if (charging) R.drawable.ev_battery_20_plugged_in else R.drawable.ev_battery_20
        }
    },
    FORTY(40) {
        override fun getBatteryIndicator(charging: Boolean): Int {
            return if (charging) R.drawable.ev_battery_40_plugged_in else R.drawable.ev_battery_40
        }
    },
    SIXTY(60) {
        override fun getBatteryIndicator(charging: Boolean): Int {
            return if (charging) R.drawable.ev_battery_60_plugged_in else R.drawable.ev_battery_60
        }
    },
    EIGHTY(80) {
        override fun getBatteryIndicator(charging: Boolean): Int {
            return if (charging) R.drawable.ev_battery_80_plugged_in else R.drawable.ev_battery_80
        }
    },
    NINETY(90) {
        override fun getBatteryIndicator(charging: Boolean): Int {
            return if (charging) R.drawable.ev_battery_90_plugged_in else R.drawable.ev_battery_90
        }
    };

    /**
     * Returns the plugged-in drawable when charging is true, otherwise the plain drawable for this
     * bucket.
     */
    abstract fun getBatteryIndicator(charging: Boolean): Int

    companion object {
        /**
         * Ranges are inclusive and share their end points, so the first matching branch wins: 10
         * gives ZERO, 15 and 20 give TEN, 90 gives EIGHTY, and anything above 90 falls through to
         * NINETY.
         */
        fun fromBatteryLevel(level: Int): BatteryLevelIndicator = when (level) {
            in ZERO.batteryLevel..TEN.batteryLevel -> ZERO
            in TEN.batteryLevel..TWENTY.batteryLevel -> TEN
            in TWENTY.batteryLevel..FORTY.batteryLevel -> TWENTY
            in FORTY.batteryLevel..SIXTY.batteryLevel -> FORTY
            in SIXTY.batteryLevel..EIGHTY.batteryLevel -> SIXTY
            in EIGHTY.batteryLevel..NINETY.batteryLevel -> EIGHTY
            else -> NINETY
        }
    }
}
