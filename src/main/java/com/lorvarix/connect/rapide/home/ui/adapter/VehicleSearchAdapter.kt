/*
 * Lists search results as sections, with one header per key of the submitted map followed by that
 * key's assets, showing at most six rows per section until its header is expanded. getItemCount
 * rebuilds the position table viewTypes on every call, and getItemViewType and onBindViewHolder
 * read positions from that table, so they rely on the count having been taken first. Header
 * holders call back into onHeaderClick and isExpanded, which flip a per-section flag and notify
 * only the rows past the preview. Row text bolds the first case-insensitive match of queryText,
 * and a row click reports the asset and its section title to the two listeners.
 */
package com.lorvarix.connect.rapide.home.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.databinding.ViewSearchSectionHeaderBinding
import com.lorvarix.connect.rapide.databinding.ViewSerachResultRowBinding
import com.lorvarix.connect.rapide.home.ui.interfaces.OnSearchResultListener
import com.lorvarix.connect.rapide.home.ui.interfaces.OnVehicleClickListener

class VehicleSearchAdapter(
    private val context: Context,
    private var queryText: String,
    private val clickListener: OnVehicleClickListener,
    private val searchResultListener: OnSearchResultListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), HeaderViewHolderCallback {

    /**
     * Maps an adapter position to what sits there: the section index for a header, or the index
     * within the section's list for a row.
     */
    private val viewTypes = SparseArray<ViewType>()
    private var mappedResultList = mutableMapOf<String, List<Asset>>()
    private val headerList = mutableListOf<String>()

    /**
     * Holds 1 for each expanded section index. A missing key reads as 0, so sections start
     * collapsed.
     */
    private val headerExpandTracker = SparseIntArray(2)

    fun submitSearchResults(resultList: Map<String, List<Asset>>) {
        mappedResultList.clear()
        mappedResultList = resultList as MutableMap<String, List<Asset>>
        getHeaderFromList(resultList)
        notifyDataSetChanged()
    }

    private fun getHeaderFromList(resultList: Map<String, List<Asset>>) {
        headerList.clear()
        for (item in resultList.entries) {
            headerList.add(item.key)
        }
        // With a single section, that section is expanded up front so all its rows show.
        if (headerList.size == 1) {
            headerExpandTracker.put(0, 1)
        }
    }

    fun setQueryText(query: String) {
        this.queryText = query
    }

    override fun getItemViewType(position: Int): Int {
        // Positions absent from viewTypes fall back to ROW_TYPE.
        return if (viewTypes.get(position)?.type == HEADER_TYPE) HEADER_TYPE else ROW_TYPE
    }

    override fun getItemCount(): Int {
        if (mappedResultList.isEmpty()) {
            return 0
        }

        var dataCount = 0

        viewTypes.clear()

        // Worked example: Vehicles with 10 assets and Drivers with 3, both collapsed, give header
        // 0, rows 1-6, header 7, rows 8-10 and a count of 11. Expanding Vehicles gives rows 1-10,
        // the Drivers header at 11 and a count of 15.
        for (x in 0 until headerList.size) {

            viewTypes.put(dataCount, ViewType(x, HEADER_TYPE, null))
            dataCount++

            val headerTitle = headerList[x]
            var listItemCount = getChildCount(headerTitle)
            if (listItemCount > 0) {
                val isHeaderExpanded = headerExpandTracker[x] != 0
                if (isHeaderExpanded) {
                    for (i in 0 until listItemCount) {
                        viewTypes.put(dataCount, ViewType(i, ROW_TYPE, headerTitle))
                        dataCount++
                    }
                } else {
                    // Collapsed sections cap their rows at EXPAND_COLLAPSE_POSITION, and smaller
                    // sections show every row either way.
                    if (listItemCount > EXPAND_COLLAPSE_POSITION) {
                        listItemCount = EXPAND_COLLAPSE_POSITION
                    }
                    for (i in 0 until listItemCount) {
                        viewTypes.put(dataCount, ViewType(i, ROW_TYPE, headerTitle))
                        dataCount++
                    }
                }
            }
        }
        return dataCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            ROW_TYPE -> {
                val binding = ViewSerachResultRowBinding.inflate(LayoutInflater.from(parent.context))
                return ItemViewHolder(binding)
            }
            HEADER_TYPE -> {
                val binding = ViewSearchSectionHeaderBinding.inflate(LayoutInflater.from(parent.context))
                return SectionHeaderViewHolder(binding, this)
            }
            else -> {
                val binding = ViewSerachResultRowBinding.inflate(LayoutInflater.from(parent.context))
                return ItemViewHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val itemType = viewTypes.get(position)
        if (viewType == ROW_TYPE) {
            // Every position below the count was filled in getItemCount, so the table lookup is
            // present for bound positions.
            bindItemViewHolder(holder, itemType!!)
        } else {
            bindHeaderViewHolder(holder, itemType!!)
        }
    }

    private fun bindHeaderViewHolder(holder: RecyclerView.ViewHolder, viewType: ViewType) {
        // For a header entry, dataIndex is its section index in headerList.
        val position = viewType.dataIndex
        (holder as SectionHeaderViewHolder).headerText.text = headerList[position]

        val itemCount = mappedResultList[headerList[position]]!!.size
        // The count and the show-all or hide text only appear for sections with more rows than the
        // preview limit.
        if (itemCount > EXPAND_COLLAPSE_POSITION) {
            holder.setItemsCount(itemCount)
            val isHeaderExpanded = headerExpandTracker[position] == 1
            if (isHeaderExpanded) {
                holder.displayHideText()
            } else {
                holder.displayShowAllText()
            }
        } else {
            holder.hideShowAllText()
        }
    }

    private fun bindItemViewHolder(holder: RecyclerView.ViewHolder, viewType: ViewType) {

        val position = viewType.dataIndex
        val headerTitle = viewType.headerTitle

        // Section titles are matched against string resources. The vehicles section shows the
        // asset name and the drivers section shows the driver name.
        if (headerTitle == context.getString(R.string.vehicles)) {

            val targetList = getResultPreview(context.getString(R.string.vehicles))
            if (targetList.isEmpty()) {
                return
            }

            val hit = targetList[position].name
            (holder as ItemViewHolder).searchResult.setText(getRenderedText(hit!!), TextView.BufferType.SPANNABLE)
            setSearchItemClickListener(holder, targetList, position, headerTitle)
        } else if (headerTitle == context.getString(R.string.drivers)) {
            val targetList = getResultPreview(context.getString(R.string.drivers))
            if (targetList.isEmpty()) {
                return
            }

            val hit = targetList[position].driverName
            (holder as ItemViewHolder).searchResult.setText(getRenderedText(hit!!), TextView.BufferType.SPANNABLE)
            setSearchItemClickListener(holder, targetList, position, headerTitle)
        }
    }

    private fun setSearchItemClickListener(holder: RecyclerView.ViewHolder, list: List<Asset>, position: Int, headerTitle: String) {
        (holder as ItemViewHolder).searchItemLayout.setOnClickListener {
            // The list and position are captured at bind time, so the click reports the asset this
            // row was bound with.
            clickListener.vehicleClicked(list[position])
            searchResultListener.onResultSearchClicked(headerTitle)
        }
    }

    private fun getResultPreview(resultKey: String): List<Asset> {
        val result = mappedResultList[resultKey]
        if (!result.isNullOrEmpty()) {
            return result
        }
        return emptyList()
    }

    /**
     * Get the length of result list based on specific key
     * Use to adjust header list item count
     * @param resultKey String
     * @return Int
     */
    private fun getChildCount(resultKey: String): Int {
        val list = mappedResultList[resultKey]
        return list?.size ?: 0
    }

    private fun getRenderedText(text: String): Spannable {
        // Case-insensitive search for the first match. For example, text "Truck 12" with query
        // "ck" gives index 3 and end 5, so "ck" is bolded. With no match the index is -1 and the
        // text is returned unstyled.
        val index = text.indexOf(queryText, 0, true)
        val end = index + queryText.length

        val spannable: Spannable = SpannableString(text)
        if (index >= 0) spannable.setSpan(StyleSpan(Typeface.BOLD), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    override fun onHeaderClick(position: Int) {

        // position is the header's adapter position, and the lookup gives its section index.
        val type = viewTypes[position]
        val headerIndex = type.dataIndex

        var size = getChildCount(headerList[headerIndex])
        if (headerExpandTracker[headerIndex] == 0) {
            headerExpandTracker.put(headerIndex, 1)

            //Get the number of items which needs to be displayed by subtracting max limit from total child count
            size -= EXPAND_COLLAPSE_POSITION

            //Start the index from where new items needs to be displayed
            val startIndex = position + 7

            // The preview rows sit at position+1 through position+6, so the extra rows start at
            // position+7. For a header at 0 with 10 assets, 4 rows are inserted starting at 7.
            notifyItemRangeInserted(startIndex, size)
        } else {
            headerExpandTracker.put(headerIndex, 0)

            //Get the no of items which needs to be removed to apply only max limit by subtracting max-limit from total child count
            size -= EXPAND_COLLAPSE_POSITION

            //Start index remains same as Header position + extra existing items + 1
            val startIndex = position + 7
            // Collapsing removes the same range that expanding inserted, leaving only the six
            // preview rows.
            notifyItemRangeRemoved(startIndex, size)
        }
    }

    override fun isExpanded(position: Int): Boolean {
        val type = viewTypes[position]
        val headerIndex = type.dataIndex
        // Sections never toggled read 0 from the tracker and count as collapsed.
        return headerExpandTracker[headerIndex] == 1
    }

    fun resetHeadersExpansions() {
        // Only sections with a stored flag are reset to 0, and the next getItemCount then rebuilds
        // positions with every section collapsed.
        for (i in 0 until headerExpandTracker.size()) {
            headerExpandTracker.put(headerExpandTracker.keyAt(i), 0)
        }
    }

    /**
     * Item view types holder
     */
    class ViewType(val dataIndex: Int, val type: Int, val headerTitle: String?)

    companion object {
        /**
         * View type of recyclerview row
         */
        private const val ROW_TYPE = 1
        private const val HEADER_TYPE = 2

        /**
         * Max row item count for each section
         */
        private const val EXPAND_COLLAPSE_POSITION = 6
    }
}
