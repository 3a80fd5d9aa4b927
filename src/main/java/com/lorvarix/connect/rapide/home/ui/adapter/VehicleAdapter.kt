/*
 * Fills a vehicle list from assets, one row per asset. submitList replaces the whole list and
 * redraws every row, and setUserSettings must run before binding any row that needs unit choices.
 * Each bind sets the click handler, event colour, name, address, driver, event label (with speed
 * while driving), battery and cold-chain lines, and the date. All of this runs inside one try
 * block that logs the error and leaves the row partly filled if any step throws. AssetDiffCallback
 * compares two asset lists for DiffUtil.
 */
package com.lorvarix.connect.rapide.home.ui.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.common.MCFDateFormat
import com.lorvarix.connect.rapide.common.Utils
import com.lorvarix.connect.rapide.common.ext.setDrawableLeft
import com.lorvarix.connect.rapide.common.getMCFDateString
import com.lorvarix.connect.rapide.common.getMCFTimeString
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.common.room.entity.Channels
import com.lorvarix.connect.rapide.databinding.RowVehicleBinding
import com.lorvarix.connect.rapide.home.ui.interfaces.OnVehicleClickListener
import com.lorvarix.connect.rapide.home.ui.model.BatteryLevelIndicator
import com.lorvarix.connect.rapide.settings.UserSettings

class VehicleAdapter(private val clickListener: OnVehicleClickListener) :
    RecyclerView.Adapter<VehicleAdapter.Holder>() {

    /**
     * The adapter's own list; submitList clears and refills it, so later changes to the caller's
     * list do not reach the rows.
     */
    private var assetList: MutableList<Asset> = mutableListOf()

    /**
     * Read only for the speed and range units. Binding a row that reaches those reads before
     * setUserSettings throws, and the catch in onBindViewHolder logs it.
     */
    lateinit var settings: UserSettings

    /**
     * Compared with the settings' unit strings; any other distance value shows kilometres, and any
     * other speed value shows km/h.
     */
    private val MILES = "MILE"
    private val MPH = "MPH"

    fun submitList(assets: List<Asset>) {
        assetList.clear()
        assetList.addAll(assets)
        // Rebinds every row, because no per-item change information is computed here.
        notifyDataSetChanged()
    }

    fun setUserSettings(userSettings: UserSettings) {
        settings = userSettings
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = RowVehicleBinding.inflate(LayoutInflater.from(parent.context))
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val asset = assetList[position]
        // One bad asset only logs an error instead of crashing the list. Views set before the
        // failure keep their new values, while later ones keep whatever the recycled row showed
        // before.
        try {
            holder.bindAsset(asset)

            // The lambda captures this row's asset, so the listener receives the Asset object
            // rather than a position.
            holder.binding.root.setOnClickListener {
                clickListener.vehicleClicked(asset)
            }

            val context = holder.binding.root.context

            holder.binding.iEventColor.background =
                Utils.generateEventTypeCircle(context, asset.eventType ?: "")

            holder.binding.tAssetRegistration.text = asset.name ?: ""

            holder.binding.tAssetAddress.text = asset.getAddressWithLocation(context)

            // A blank or missing driver writes a single space rather than empty text.
            if (!asset.driverName.isNullOrBlank())
                holder.binding.tAssetDriver.text = "\u30FB${asset.driverName}"
            else
                holder.binding.tAssetDriver.text = " "

            // Localised label for the event type; a null type is looked up as an empty string.
            var evText = context.getString(
                Utils.getStringEventType(
                    context,
                    asset.eventType ?: ""
                )
            )

            // Driving is detected by comparing localised strings. With a speed of 12.0 and MPH
            // selected, the label becomes the driving_count text, a space, then speed_mph filled
            // with the converted value. A null or zero speed shows the plain driving text instead.
            if (context.getString(R.string.driving) == evText) {
                if ((asset.speed ?: 0.0) > 0.0) {
                    var speedText = ""
                    if (settings.speedUnit == MPH)
                        speedText = context.getString(
                            R.string.speed_mph,
                            (Utils.convertKmToMiles(asset.speed ?: 0.0))
                        )
                    else
                        speedText = context.getString(
                            R.string.speed_kmh,
                            Utils.convertKmForDisplay(asset.speed ?: 0.0)
                        )
                    evText =
                        "${context.getString(R.string.driving_count)} $speedText"
                    holder.binding.tAssetEventType.text = evText
                } else {
                    holder.binding.tAssetEventType.text = context.getString(R.string.driving)

                }
            } else
                holder.binding.tAssetEventType.text = evText

            // A null event type becomes the text "null" through toString here, unlike the empty
            // string used for the label above.
            itemizeEventType(holder, asset.eventType.toString())

            setEVInfo(holder, asset)
            coldChainEventInfo(holder, asset)

            // Date and time are joined by the separator; a missing date hides the view with GONE,
            // so it takes no space.
            if (asset.date != null) {
                val date = "${getMCFDateString(asset.date, MCFDateFormat.LONG)}" +
                        "\u30FB${getMCFTimeString(
                            context,
                            asset.date
                        )}"
                holder.binding.tAssetDate.text = date
                holder.binding.tAssetDate.visibility = View.VISIBLE
            } else {
                holder.binding.tAssetDate.visibility = View.GONE
            }

        } catch (e: Exception){
            Log.e("MConnect", "wrong asset : ${asset.assetId} ${asset.name}", e)
        }
    }

    /**
     * Hides the EV line first, so a recycled row never keeps a previous vehicle's battery text.
     * Rows whose energy type is not EV or PHEV (case-insensitive) stay hidden.
     */
    private fun setEVInfo(holder: Holder, asset: Asset) {
        holder.binding.tElectricVehicle.visibility = View.GONE
        val energyType = asset.energyType
        if (energyType != null && (energyType.equals("EV", true) ||
                    energyType.equals("PHEV", true))
        ) {
            val context = holder.binding.root.context
            val stringBuilder = StringBuilder()
            var batteryLevel = 0
            var isCharging = false
            // Without a battery percentage nothing is appended, so the line stays hidden even for
            // an electric vehicle.
            if (asset.electricBatteryLevelPercent != null) {
                batteryLevel = asset.electricBatteryLevelPercent!!.toInt()
                stringBuilder.append("${batteryLevel}%")

                // Charging takes precedence over range. A charging vehicle shows the remaining
                // minutes when known, otherwise the localised charging word, and never its range.
                if (asset.electricCharging == true) {
                    isCharging = true
                    val chargingText = " ${context.resources.getString(R.string.charging)}"

                    val evChargingRemTime = " Charging- ${asset.electricChargingTimeRemainingMinutes}"

                    var evChargingText =
                        if (asset.electricChargingTimeRemainingMinutes != null) evChargingRemTime else chargingText

                    stringBuilder.append(evChargingText)
                } else if (asset.electricRangeKm != null) {

                    var rangeTxt = ""
                    // MILES converts the range with convertKmToMiles, while any other setting
                    // passes the kilometre value unchanged.
                    if (settings.distanceUnit == MILES)
                        rangeTxt = context.getString(
                            R.string.journey_driven_mi,
                            Utils.convertKmToMiles(asset.electricRangeKm ?: 0.0)
                        )
                    else
                        rangeTxt =
                            context.getString(R.string.journey_driven_kms, asset.electricRangeKm)

                    // The separator places the range after the percentage: the percentage, the
                    // separator, the range text, then the range word.
                    rangeTxt = "\u30FB$rangeTxt"

                    val range = "$rangeTxt ${context.getString(R.string.range)}"

                    stringBuilder.append(range)
                }
            }
            // This is non-empty exactly when a percentage was present, because every append sits
            // inside that branch.
            if (stringBuilder.isNotEmpty()) {
                holder.binding.tElectricVehicle.text = stringBuilder.toString()
                holder.binding.tElectricVehicle.visibility = View.VISIBLE
                holder.binding.tElectricVehicle.setDrawableLeft(
                    BatteryLevelIndicator.fromBatteryLevel(batteryLevel)
                        .getBatteryIndicator(isCharging)
                )

                holder.binding.tElectricVehicle.compoundDrawablePadding = 16
            } else {
                holder.binding.tElectricVehicle.visibility = View.GONE
            }
        }
    }

    /**
     * Reads only the first input event's channels; a vehicle without input events or channels
     * shows none. Each channel becomes "label value unit", joined by the separator.
     */
    private fun coldChainEventInfo(holder: Holder, asset: Asset) {
        val stringBuilder = StringBuilder()
        var itemList = asset.inputEvents.orEmpty()
        // These checks on the first event's channels are what make the !! dereferences on the next
        // line hold.
        if (itemList.isNotEmpty() && !itemList[0].channels.isNullOrEmpty()) {
            val items = asset.inputEvents!![0].channels!!
            for (channelItem: Channels in items) {
                // A value that does not parse as a number throws before anything is appended, so
                // that channel is dropped whole and the other channels still show.
                try {
                    val numberValue: String? =
                        if (channelItem.stringValue != null) Utils.format(
                            channelItem.stringValue!!.toDouble(),
                            1
                        )
                        else null
                    stringBuilder.append(channelItem.label)
                    stringBuilder.append(" ")
                    stringBuilder.append(numberValue ?: "")
                    stringBuilder.append(" ")
                    stringBuilder.append(channelItem.unit ?: "")
                    stringBuilder.append("\u30FB")
                } catch (e: Exception) {

                }
            }
        }

        if (stringBuilder.isNotEmpty()) {
            // Every channel ends with the separator, so the trailing one is removed; channels A
            // and B give "A 1 u", the separator, then "B 2 v".
            holder.binding.tColdChain.text = stringBuilder.toString().removeSuffix("\u30FB")
            holder.binding.tColdChain.visibility = View.VISIBLE
        } else {
            holder.binding.tColdChain.visibility = View.GONE
        }
    }

    /**
     * Colours both the event label and the driver text with the same event-type colour resource.
     */
    private fun itemizeEventType(holder: Holder, eventTypeLocalized: String) {
        val context = holder.binding.root.context
        holder.binding.tAssetEventType.setTextColor(
            ContextCompat.getColor(
                context,
                Utils.getColorEventType(context, eventTypeLocalized)
            )
        )

        holder.binding.tAssetDriver.setTextColor(
            ContextCompat.getColor(
                context,
                Utils.getColorEventType(context, eventTypeLocalized)
            )
        )
    }

    override fun getItemCount(): Int {
        return assetList.size
    }

    /**
     * Keeps the row binding for onBindViewHolder; bindAsset only stores the asset on the holder.
     */
    class Holder(val binding: RowVehicleBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private var asset: Asset? = null

        fun bindAsset(asset: Asset) {
            this.asset = asset
        }
    }

    /**
     * DiffUtil callback over two asset lists: items match when the Asset objects are equal, and
     * contents match when their assetId values are equal.
     */
    class AssetDiffCallback(
        private val oldList: MutableList<Asset>,
        private val newList: MutableList<Asset>
    ) :
        DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition].assetId == newList[newItemPosition].assetId
    }
}
