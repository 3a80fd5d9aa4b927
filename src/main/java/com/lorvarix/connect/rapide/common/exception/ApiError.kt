/*
 * Holds an error's status and message, both nullable and defaulting to empty, plus a shared
 * EMPTY_API_ERROR whose message is null.
 */
package com.lorvarix.connect.rapide.common.exception

import com.squareup.moshi.Moshi
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

data class ApiError(
    val status: String? = "",
    val message: String? = ""
) : KoinComponent {
    private val moshi: Moshi by inject()

    companion object {
        val EMPTY_API_ERROR = ApiError("-1", null)
    }
}
