/*
 * Callback that carries the search result string the user clicked.
 */
package com.lorvarix.connect.rapide.home.ui.interfaces

interface OnSearchResultListener {
    fun onResultSearchClicked(searchResult: String)
}
