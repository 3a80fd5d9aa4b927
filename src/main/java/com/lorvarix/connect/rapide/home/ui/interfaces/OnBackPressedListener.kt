/*
 * Callback that lets a component react when back navigation is pressed.
 */
package com.lorvarix.connect.rapide.home.ui.interfaces

interface OnBackPressedListener {
    fun onBackPressed()
}
