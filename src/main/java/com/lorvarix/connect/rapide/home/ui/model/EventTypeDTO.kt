/*
 * Pairs an event type title with its count; data class equality compares both.
 */
package com.lorvarix.connect.rapide.home.ui.model

data class EventTypeDTO(val title: String, val count: Int)
