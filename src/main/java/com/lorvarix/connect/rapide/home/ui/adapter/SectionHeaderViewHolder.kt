/*
 * Binds a collapsible section header whose show-all text toggles the section. A click is forwarded
 * to the callback first, and only then is the callback asked for the new expanded state. The label
 * then shows the hide text when the section is expanded, or the show-all text with the stored
 * count when it is collapsed.
 */
package com.lorvarix.connect.rapide.home.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.databinding.ViewSearchSectionHeaderBinding

class SectionHeaderViewHolder(
    binding: ViewSearchSectionHeaderBinding,
    private val headerCallback: HeaderViewHolderCallback
) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

    val headerText = binding.headerName
    val showAllText: TextView = binding.showAll

    /**
     * Number placed into the show-all label; it stays 0 until setItemsCount is called.
     */
    var count: Int = 0

    init {
        showAllText.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val position = adapterPosition
        headerCallback.onHeaderClick(position)
        if (headerCallback.isExpanded(position)) {
            displayHideText()
        } else {
            displayShowAllText()

        }
    }

    fun displayShowAllText() {
        val text = itemView.resources.getString(R.string.show_all, count)
        showAllText.text = text
        showAllText.visibility = View.VISIBLE

    }

    /**
     * Changes only the text, so a label made invisible by hideShowAllText stays invisible.
     */
    fun displayHideText() {
        showAllText.text = itemView.resources.getString(R.string.hide)

    }

    fun hideShowAllText() {
        showAllText.visibility = View.INVISIBLE
    }

    fun setItemsCount(itemSize: Int) {
        count = itemSize
    }
}
