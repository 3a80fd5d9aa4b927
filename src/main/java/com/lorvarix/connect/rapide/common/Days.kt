/*
 * Named day counts: YESTERDAY holds 1 and TWO_DAYS_AGO holds 2.
 */
package com.lorvarix.connect.rapide.common

enum class Days(val day: Int) {
    YESTERDAY(1),
    TWO_DAYS_AGO(2)
}
