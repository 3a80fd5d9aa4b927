package com.lorvarix.connect.rapide.home.ui.adapter

/**
 * Implemented by the adapter so a section header can report a toggle and then ask for the
 * resulting state.
 */
interface HeaderViewHolderCallback {
    /**
     * Notifies the adapter about clicks on the header itself
     * @param position the position of the header
     */
    fun onHeaderClick(position: Int)

    /**
     * Allows the [RecyclerView.ViewHolder] to know if the header is expanded or collapsed
     * @param position the position of the header
     * @return true if the section is expanded, false if it's collapsed
     */
    fun isExpanded(position: Int): Boolean
}
