/*
 * Links event type strings to circle drawable resources. fromEvent turns a raw string into an
 * entry, and getEventIndicators on that entry gives its icon. Strings that match no entry end at
 * UNDEFINED and its default circle.
 */
package com.lorvarix.connect.rapide.home.ui.model

import com.lorvarix.connect.rapide.R

enum class EventIndicator(var event: String) {
    DRIVING("driving") {
        override fun getEventIndicators(): Int {
            return R.drawable.ic_circle_driving
        }
    },
    IDLING("idling") {
        override fun getEventIndicators(): Int {
            return R.drawable.ic_circle_idling
        }
    },
    STOPPED("stopped") {
        override fun getEventIndicators(): Int {
            return R.drawable.ic_circle_stopped
        }
    },
    START_OF_JOURNEY("startOfJourney") {
        override fun getEventIndicators(): Int {
            return R.drawable.ic_circle_journey_start
        }
    },
    /**
     * PING and PING_POSITION share the timed circle, just as TOGGLE_ON shares the start circle and
     * TOGGLE_OFF shares the end circle.
     */
    PING("ping") {
        override fun getEventIndicators(): Int {
            return R.drawable.ic_circle_timed
        }
    },
    PING_POSITION("pingPosition") {
        override fun getEventIndicators(): Int {
            return R.drawable.ic_circle_timed
        }
    },
    TOGGLE_ON("toggleOn") {
        override fun getEventIndicators(): Int {
            return R.drawable.ic_circle_journey_start
        }
    },
    END_OF_JOURNEY("endOfJourney") {
        override fun getEventIndicators(): Int {
            return R.drawable.ic_circle_journey_end
        }
    },
    TOGGLE_OFF("toggleOff") {
        override fun getEventIndicators(): Int {
            return R.drawable.ic_circle_journey_end
        }
    },
    UNDEFINED("undefined") {
        override fun getEventIndicators(): Int {
            return R.drawable.ic_circle_event_default
        }
    };

    abstract fun getEventIndicators(): Int

    companion object {
        /**
         * Scans the entries in declaration order and returns the first whose event equals the
         * input exactly. Matching is case-sensitive, so "Driving" or " driving" gives UNDEFINED.
         */
        fun fromEvent(event: String): EventIndicator {
            EventIndicator.values().forEach {
                if (it.event == event) {
                    return it
                }
            }
            return EventIndicator.UNDEFINED
        }
    }
}
