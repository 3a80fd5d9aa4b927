/*
 * Shows one row per asset group, with the group name, its asset count and a checkmark on the
 * selected group. submitResults must run before the list is laid out, because the map, key list
 * and selection are lateinit until then. A row click makes that group the selection, reports it to
 * the listener and redraws every row so the checkmark moves.
 */
package com.lorvarix.connect.rapide.home.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.databinding.ViewSearchRowGroupBinding
import com.lorvarix.connect.rapide.home.ui.interfaces.OnVehicleGroupClickListener

class VehicleGroupAdapter(
    private val clickListener: OnVehicleGroupClickListener
) : RecyclerView.Adapter<VehicleGroupAdapter.GroupViewHolder>() {

    private lateinit var mappedResultList: MutableMap<String, List<Asset>>
    private lateinit var selectedGroup: String

    private lateinit var keyList: List<String>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val layoutBinding = ViewSearchRowGroupBinding.inflate(LayoutInflater.from(parent.context))
        return GroupViewHolder(layoutBinding)
    }

    fun submitResults(resultList: Map<String, List<Asset>>, selectedGroup: String) {
        this.selectedGroup = selectedGroup
        this.mappedResultList = resultList as MutableMap<String, List<Asset>>
        // Row order follows the key order of the given map at submission time, and keyList maps
        // each position to its group key.
        this.keyList = resultList.keys.toList()

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mappedResultList.size

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {

        val key = keyList[position]

        if (mappedResultList.contains(key)) {
            val groupCount = mappedResultList[key]!!.size
            holder.name.text = key
            holder.count.text = groupCount.toString()

            // A click stores the new selection and passes the group's asset list to the listener.
            // It then rebinds all rows so only the clicked row keeps its checkmark.
            holder.wrapper.setOnClickListener {
                selectedGroup = key
                clickListener.onVehicleGroupClicked(key, mappedResultList[key]!!)
                notifyDataSetChanged()
            }

            if (key == selectedGroup) {
                holder.checkmark.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the checkmark's space, so names stay aligned
                // across rows.
                holder.checkmark.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * View holder
     */
    class GroupViewHolder(val binding: ViewSearchRowGroupBinding) : RecyclerView.ViewHolder(binding.root) {
        val wrapper: LinearLayout = binding.wrapper
        val name: TextView = binding.tName
        val count: TextView = binding.tCount
        val checkmark: AppCompatImageView = binding.iCheck
    }
}
