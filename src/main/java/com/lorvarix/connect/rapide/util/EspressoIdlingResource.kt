/*
 * Wraps one shared counting idling resource for Espresso tests; the isIdleNow checks keep its
 * count at zero or one, so repeated increments collapse into one busy state that a single
 * decrement clears.
 */
package com.lorvarix.connect.rapide.util

import androidx.test.espresso.idling.CountingIdlingResource

object EspressoIdlingResource {

    private const val RESOURCE = "GLOBAL"
    @JvmField
    val countingIdlingResource = CountingIdlingResource(RESOURCE)

    fun increment() {
        if (countingIdlingResource.isIdleNow)
            countingIdlingResource.increment()
    }

    fun decrement() {
        if (!countingIdlingResource.isIdleNow)
            countingIdlingResource.decrement()
    }
}
