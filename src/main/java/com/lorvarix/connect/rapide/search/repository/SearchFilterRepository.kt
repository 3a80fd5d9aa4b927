/*
 * Declares a search that streams assets grouped under a label for each group.
 */
package com.lorvarix.connect.rapide.search.repository

import android.content.Context

import com.lorvarix.connect.rapide.common.room.entity.Asset

import kotlinx.coroutines.flow.Flow

interface SearchFilterRepository {
    fun getFilterResults(context: Context, filter: String): Flow<Map<String, List<Asset>>>
}
