/*
 * Plain unit checks, with no Robolectric runner, of EventIndicator and BatteryLevelIndicator.
 * Event names map to their circle drawables, and any other string, including a different case or
 * an empty one, maps to UNDEFINED. Battery levels map to steps, and each step maps to a plugged-in
 * or an unplugged drawable.
 */
package com.lorvarix.connect.rapide.home.ui.model

import com.lorvarix.connect.rapide.R
import org.junit.Assert.assertEquals
import org.junit.Test

/** Which circle an event draws and which battery a level shows. */
class IndicatorsTest {

    @Test
    fun eventsMapToTheirCircleAndAnythingElseIsUndefined() {
        assertEquals(R.drawable.ic_circle_driving, EventIndicator.fromEvent("driving").getEventIndicators())
        assertEquals(R.drawable.ic_circle_timed, EventIndicator.fromEvent("pingPosition").getEventIndicators())
        assertEquals(R.drawable.ic_circle_journey_start, EventIndicator.fromEvent("toggleOn").getEventIndicators())
        assertEquals(R.drawable.ic_circle_journey_end, EventIndicator.fromEvent("toggleOff").getEventIndicators())
        assertEquals(EventIndicator.UNDEFINED, EventIndicator.fromEvent("Driving"))
        assertEquals(EventIndicator.UNDEFINED, EventIndicator.fromEvent(""))
    }

    @Test
    fun batteryStepsShareTheirBoundsWithTheStepBelow() {
        // Each step includes its upper bound, and the next step starts just above it. So 10 is
        // still ZERO while 15 is TEN, 90 is EIGHTY, and 100 is NINETY rather than a step of its
        // own.
        val steps = mapOf(0 to BatteryLevelIndicator.ZERO, 10 to BatteryLevelIndicator.ZERO, 15 to BatteryLevelIndicator.TEN,
            20 to BatteryLevelIndicator.TEN, 64 to BatteryLevelIndicator.SIXTY, 90 to BatteryLevelIndicator.EIGHTY,
            100 to BatteryLevelIndicator.NINETY)
        // The message names the level, such as 64%, so a failure shows which entry broke.
        steps.forEach { (level, step) -> assertEquals("$level%", step, BatteryLevelIndicator.fromBatteryLevel(level)) }
        // The boolean picks between the plugged-in and the plain drawable of the same step.
        assertEquals(R.drawable.ev_battery_60_plugged_in, BatteryLevelIndicator.fromBatteryLevel(64).getBatteryIndicator(true))
        assertEquals(R.drawable.ev_battery_60, BatteryLevelIndicator.fromBatteryLevel(64).getBatteryIndicator(false))
    }
}
