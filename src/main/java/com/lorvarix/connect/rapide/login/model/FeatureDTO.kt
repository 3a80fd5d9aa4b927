package com.lorvarix.connect.rapide.login.model

/**
 * Feature DTO
 */
data class FeatureDTO(val key: String, val enabled: Boolean)
