/*
 * Holds the views of one search result row, giving direct access to its result text view and the
 * layout that encloses it.
 */
package com.lorvarix.connect.rapide.home.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.connect.rapide.databinding.ViewSerachResultRowBinding

class ItemViewHolder(val binding: ViewSerachResultRowBinding) :
    RecyclerView.ViewHolder(binding.root) {


    val searchResult = binding.searchItemText

    val searchItemLayout = binding.searchItemLayout

}
