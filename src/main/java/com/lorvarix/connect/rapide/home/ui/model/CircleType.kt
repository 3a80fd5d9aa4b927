/*
 * Four plain constants naming circle kinds, with no data or behavior attached.
 */
package com.lorvarix.connect.rapide.home.ui.model

enum class CircleType {
    FIRST, LAST, START, END
}
