/*
 * Orders journey details ascending by eventDate, and compareValues ranks a null date before any
 * non-null one.
 */
package com.lorvarix.connect.rapide.home.ui

import com.lorvarix.connect.rapide.vehicledetails.model.JourneyDetail

class JourneyEventDateComparator : Comparator<JourneyDetail> {

    override fun compare(a: JourneyDetail, b: JourneyDetail): Int {
        return compareValues(a.eventDate, b.eventDate)
    }
}
