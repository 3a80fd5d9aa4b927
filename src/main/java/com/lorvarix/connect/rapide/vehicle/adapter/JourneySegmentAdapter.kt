/*
 * Binds a list of journey segments into timeline rows showing the segment number, driver, start
 * and end times, addresses, distance, driving and idling time, and the stop gap before the next
 * segment. When journeysInProgress is not empty, the last row describes the ongoing journey
 * instead: its start address, zero distance and durations, and an end time from the last
 * in-progress event. Tapping a row builds a pair made of the tapped segment and the next one and
 * passes it to the listener. Binding depends on call order, because journeyEndTime is one field
 * shared by all rows and is rewritten on every bind.
 */
package com.lorvarix.connect.rapide.vehicle.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.common.getInterval
import com.lorvarix.connect.rapide.common.getMCFTimeString
import com.lorvarix.connect.rapide.common.Utils
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.databinding.RowJourneySegmentBinding
import com.lorvarix.connect.rapide.home.ui.interfaces.OnJourneySegmentClickListener
import com.lorvarix.connect.rapide.home.ui.model.EventIndicator
import com.lorvarix.connect.rapide.mixpanel.Mixpanel
import com.lorvarix.connect.rapide.settings.UserSettings
import com.lorvarix.connect.rapide.vehicledetails.model.JourneyDetail
import com.lorvarix.connect.rapide.vehicledetails.model.VehicleDetail

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.NoSuchElementException
import java.util.TimeZone

/**
 * Journey segment list adapter
 */
class JourneySegmentAdapter(
    private val items: List<VehicleDetail>,
    private val journeysInProgress: List<JourneyDetail>,
    val settings: UserSettings,
    private val listener: OnJourneySegmentClickListener,
    private val asset: Asset?,
) : RecyclerView.Adapter<JourneySegmentAdapter.SegmentHolder>() {

    // hold track of the end time of the journey
    var journeyEndTime = ""

    /**
     * Rebuilt on each tap and passed to the listener as the same instance, so a later tap clears
     * and refills the list the listener already received.
     */
    val segmentedJourneys: MutableList<VehicleDetail> = mutableListOf()

    /**
     * Builds a two-entry selection from the tapped row. For example, with 3 items, tapping
     * position 1 gives [items[1], items[2]] with false. Tapping position 2 gives [items[2], a copy
     * of it] with true. If the tapped segment has all-zero coordinates, the list is left empty and
     * the listener is not called.
     */
    private fun getSegmentedJourney(adapterPosition: Int) {
        segmentedJourneys.clear()
        val startSegment = items[adapterPosition]

        // we don't support segmentation on private journey
        if (isJourneyPrivate(startSegment)) return

        val isMergedInProgress: Boolean
        if (adapterPosition + 1 < itemCount) {
            // The bounds check above means this lookup finds an item, so both entries are added.
            val endSegment = items.getOrNull(adapterPosition + 1)
            segmentedJourneys.add(startSegment)
            if (endSegment != null) segmentedJourneys.add(endSegment)
            isMergedInProgress = false
        } else {
            segmentedJourneys.add(startSegment)
            // The last row has no next segment, so a zero-length copy is added that starts and
            // ends at this segment's end date. This keeps the pair at two entries, and the true
            // flag marks it as merged with the in-progress journey.
            val journey = startSegment.copy(startDate = startSegment.endDate, endDate = startSegment.endDate, segmentTag = startSegment.segmentTag)
            segmentedJourneys.add(journey)
            isMergedInProgress = true
        }

        listener.addSelectedSegments(segmentedJourneys, isMergedInProgress)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SegmentHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return SegmentHolder(this, RowJourneySegmentBinding.inflate(layoutInflater))
    }

    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: SegmentHolder, position: Int) {
        val item = items[position]
        holder.bindItem(item)
        val ctx = holder.binding.root.context
        // Order matters: displayJourneyTimes stores this item's end time in journeyEndTime, which
        // the last-row branch below reads.
        displaySegmentNumbers(position, holder)
        displayDriverName(item.driverName, holder)
        displayJourneyTimes(holder, item)
        displayJourneyStopInfo(holder, item, position)

        // The last row stands for the ongoing journey when one exists. Its start address comes
        // from the in-progress events, and its totals are shown as zero.
        if (journeysInProgress.isNotEmpty() && position == itemCount - 1) {
            if (asset?.privacy == true) {
                holder.binding.tSgAddressStart.text = ctx.getString(R.string.segment_private)
            } else {
                try {
                    // first throws NoSuchElementException when no event is a start-of-journey or
                    // position ping. The catch blanks the address and sends the whole in-progress
                    // list as JSON to analytics.
                    val inProgress =
                        journeysInProgress.first { it.eventStatus == EventIndicator.START_OF_JOURNEY.event || it.eventStatus == EventIndicator.PING_POSITION.event }
                    holder.binding.tSgAddressStart.text =
                        if (TextUtils.isEmpty(inProgress.locationName)) inProgress.formattedAddress else inProgress.locationName
                } catch (e: NoSuchElementException) {
                    holder.binding.tSgAddressStart.text = ""
                    val text = Gson().toJson(journeysInProgress)
                    Mixpanel.trackEvent("data_error_segment_adapter_on_bind", "journeysInProgress", text)
                }
            }

            // Any unit other than the exact string "MILE" is shown in kilometres.
            if (settings.distanceUnit == "MILE") {
                holder.binding.tSgDistance.text = ctx.getString(R.string.journey_driven_mi, 0.0)
            } else {
                holder.binding.tSgDistance.text = ctx.getString(R.string.journey_driven_kms, Utils.convertKmForDisplay(0.0))
            }
            holder.binding.tSgDrivingTime.text = Utils.formatTimeDuration(ctx, 0L)
            holder.binding.tSgIdlingTime.text = Utils.formatTimeDuration(ctx, 0L)
        } else {
            if (asset?.privacy == true) {
                holder.binding.tSgAddressStart.text = ctx.getString(R.string.segment_private)
            } else {
                // Address fallback order: location name, then the private label if every
                // coordinate is 0.0, then the raw start address. Asset-level privacy above
                // overrides all three.
                holder.binding.tSgAddressStart.text =
                    if (TextUtils.isEmpty(item.startLocationName)) {
                        if (isJourneyPrivate(item)) {
                            ctx.getString(R.string.segment_private)
                        } else {
                            item.startAddress
                        }
                    } else {
                        item.startLocationName
                    }
            }

            if (settings.distanceUnit == "MILE") {
                // Distances are stored in kilometres and converted here only for display.
                val mileVal = Utils.convertKmToMiles(item.distanceKm)
                holder.binding.tSgDistance.text = ctx.getString(R.string.journey_driven_mi, mileVal)
            } else {
                holder.binding.tSgDistance.text = ctx.getString(R.string.journey_driven_kms, Utils.convertKmForDisplay(item.distanceKm))
            }
            holder.binding.tSgDrivingTime.text = Utils.formatTimeDuration(ctx, item.totalTimeDrivenSeconds.toLong())
            holder.binding.tSgIdlingTime.text = Utils.formatTimeDuration(ctx, item.totalTimeIdledSeconds.toLong())
        }

        // Only the last row shows the end marker, end address and end time. Other rows hide them,
        // so a recycled view does not keep the last row's state.
        if (position == itemCount - 1) {
            holder.binding.tSgEnd.visibility = View.VISIBLE
            holder.binding.tSgAddressEnd.visibility = View.VISIBLE
            if (journeysInProgress.isNotEmpty()) {
                // The last in-progress event gives both the end time and the point the address
                // refers to.
                val inProgress = journeysInProgress.last() // It Should be the end location

                if (asset != null) {
                    if (asset.privacy) {
                        holder.binding.tSgAddressEnd.text = ctx.getString(R.string.segment_private)
                    } else {
                        // The private label is passed to the asset's own lookup, which chooses
                        // between it and a location address.
                        holder.binding.tSgAddressEnd.text = ctx.getString(R.string.segment_private).let { asset.getSegmentLocationAddressOrPrivate(it) }
                    }
                }

                // Parsed as UTC by the holder's parser, then formatted for display by
                // getMCFTimeString.
                val endTime = holder.dateParser.parse(inProgress.eventDate)
                holder.binding.tSgTimeEnd.text = if (endTime != null) getMCFTimeString(ctx, endTime) else ""
                holder.binding.tSgTimeEnd.visibility = View.VISIBLE
                holder.binding.tSgAddressEnd.visibility = View.VISIBLE
            } else {
                if (asset?.privacy == true) {
                    holder.binding.tSgAddressEnd.text = ctx.getString(R.string.segment_private)
                } else {
                    holder.binding.tSgAddressEnd.text =
                        if (TextUtils.isEmpty(item.endLocationName)) {
                            if (isJourneyPrivate(item)) {
                                ctx.getString(R.string.segment_private)
                            } else {
                                item.endAddress
                            }
                        } else {
                            item.endLocationName
                        }
                }
                holder.binding.tSgAddressEnd.visibility = View.VISIBLE
                // Holds this item's end time, set by displayJourneyTimes earlier in this same bind.
                holder.binding.tSgTimeEnd.text = journeyEndTime
                holder.binding.tSgTimeEnd.visibility = View.VISIBLE
            }
        } else {
            // INVISIBLE keeps the end marker's space in the layout, while GONE removes the address
            // and time views entirely.
            holder.binding.tSgEnd.visibility = View.INVISIBLE
            holder.binding.tSgAddressEnd.visibility = View.GONE
            holder.binding.tSgTimeEnd.visibility = View.GONE
        }
    }

    /**
     * Shows how long the vehicle stood still between this segment's end and the next segment's
     * start. For example, an end of 10:00 and a next start of 10:25 give a 25-minute interval,
     * formatted by Utils.formatTimeDuration. With fewer than two items, these views are left as
     * the layout or a recycled row set them.
     */
    private fun displayJourneyStopInfo(holder: SegmentHolder, item: VehicleDetail, position: Int) {
        val endTime = holder.dateParser.parse(item.endDate)
        val ctx = holder.binding.root.context

        // Show journey segment stopped info when atleast 2 journey segment exist
        // Stopped info not needed for the last item
        if (itemCount >= 2) {
            // This is true for every row except the last, which has no next segment to measure
            // against.
            if (position + 1 <= itemCount - 1) {
                val nextItem = items[position + 1] // fetch start
                val startTime = holder.dateParser.parse(nextItem.startDate)

                holder.binding.tSgStoppedTime.text = ctx.resources.getString(R.string.stopped_count) + " " + Utils.formatTimeDuration(ctx, getInterval(startTime, endTime))
                holder.binding.tIndividualSgEndTime.text = getMCFTimeString(ctx, endTime)
                holder.binding.tSgStoppedTime.isVisible = true
                holder.binding.tIndividualSgEndTime.isVisible = true
                holder.binding.iSgParking.isVisible = true
                holder.binding.iSgStop.isVisible = true
            } else {
                holder.binding.tSgStoppedTime.isVisible = false
                holder.binding.tIndividualSgEndTime.isVisible = false
                holder.binding.iSgParking.isVisible = false
                holder.binding.iSgStop.isVisible = false
            }
        }
    }

    /**
     * Sets the start time only when it parses, and stores the end time in journeyEndTime for the
     * last-row branch of onBindViewHolder. An end date that does not parse leaves an empty string.
     */
    private fun displayJourneyTimes(holder: SegmentHolder, item: VehicleDetail) {
        val ctx = holder.binding.root.context
        val startTime = holder.dateParser.parse(item.startDate)
        val endTime = holder.dateParser.parse(item.endDate)
        if (startTime != null) {
            holder.binding.tSgTimeStart.text = getMCFTimeString(ctx, startTime)
        }

        journeyEndTime = if (endTime != null) getMCFTimeString(ctx, endTime) else ""
    }

    /**
     * An empty or null name hides both the label and the value.
     */
    private fun displayDriverName(driverName: String?, holder: SegmentHolder) {
        if (!TextUtils.isEmpty(driverName)) {
            holder.binding.tSgDriverName.isVisible = true
            holder.binding.tSgDriver.isVisible = true
            holder.binding.tSgDriverName.text = driverName
        } else {
            holder.binding.tSgDriverName.isGone = true
            holder.binding.tSgDriver.isGone = true
        }
    }

    /**
     * Numbers rows from 1. The last row also gets an end number one higher, closing the timeline.
     * For example, with 3 items the last row shows 3 with an end marker of 4. When a journey is in
     * progress, the end marker's text becomes "in progress since" and a time.
     */
    private fun displaySegmentNumbers(position: Int, holder: SegmentHolder) {
        val ctx = holder.binding.root.context
        holder.binding.tSgSegmentNo.text = "${position + 1}"
        // Last segment and no journey in progress: close the circle with an end segment
        if (position == itemCount - 1 && journeysInProgress.isEmpty()) {
            holder.binding.sgLine.visibility = View.INVISIBLE // hide start line
            holder.binding.sgLineEnd.visibility = View.VISIBLE // display end line
            holder.binding.tSgEndSegmentNo.text = "${position + 2}" // add one extra segment to show we have come full circle
            holder.binding.tSgEndSegmentNo.visibility = View.VISIBLE
            holder.binding.iSgCircleEnd.visibility = View.VISIBLE
        } else if (position == itemCount - 1 && !journeysInProgress.isEmpty()) {
            // journey in progress with fist stop/event as the last in list
            try {
                val inProgress = journeysInProgress.first { it.eventStatus == EventIndicator.START_OF_JOURNEY.event || it.eventStatus == EventIndicator.PING_POSITION.event }
                val date = holder.dateParser.parse(inProgress.eventDate)
                // The date was parsed as UTC, but this formatter uses the device's default time
                // zone and locale, so the time appears in local time.
                val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT).format(date)
                holder.binding.tSgEnd.text = ctx.getString(R.string.in_progress_since) + " " + timeFormat
            } catch (e: NoSuchElementException) {
                // Same fallback as in onBindViewHolder: with no start or ping event the label is
                // blanked and the data is reported to analytics under a different event name.
                holder.binding.tSgEnd.text = ""
                val text = Gson().toJson(journeysInProgress)
                Mixpanel.trackEvent("data_error_segment_adapter_full_circle", "journeysInProgress", text)
            }
            holder.binding.sgLine.visibility = View.INVISIBLE // hide start line
            holder.binding.sgLineEnd.visibility = View.VISIBLE // display end line
            holder.binding.tSgEndSegmentNo.text = "${position + 2}" // add one extra segment to show we have come full circle
            holder.binding.tSgEndSegmentNo.visibility = View.VISIBLE
            holder.binding.iSgCircleEnd.visibility = View.VISIBLE
        } else {
            // all other middle segments should have the line
            holder.binding.sgLine.visibility = View.VISIBLE
            holder.binding.sgLineEnd.visibility = View.GONE
            holder.binding.tSgEndSegmentNo.visibility = View.GONE
            holder.binding.iSgCircleEnd.visibility = View.GONE
        }
    }

    /**
     * Each holder owns its own parser for timestamps of the form yyyy-MM-dd'T'HH:mm:ss with no
     * zone. The init block fixes the parser to UTC, so every date string in this adapter is read
     * as UTC.
     */
    class SegmentHolder(val adapter: JourneySegmentAdapter, val binding: RowJourneySegmentBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        private var item: VehicleDetail? = null
        val dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        init {
            binding.root.setOnClickListener(this)
            dateParser.timeZone = TimeZone.getTimeZone("UTC")
        }

        fun bindItem(item: VehicleDetail) {
            this.item = item
        }

        override fun onClick(v: View) {
            // Uses the holder's position at tap time, so the pair reflects the row as it is
            // currently laid out.
            adapter.getSegmentedJourney(adapterPosition)
            Mixpanel.trackEvent("journey_segment_selected")
        }
    }

    /**
     * A segment counts as private only when both start and end coordinates are exactly 0.0 in
     * latitude and longitude. A single nonzero value makes it non-private.
     */
    private fun isJourneyPrivate(segment: VehicleDetail): Boolean {
        return segment.startCoordinate.latitude == 0.0 && segment.startCoordinate.longitude == 0.0 &&
            segment.endCoordinate.latitude == 0.0 && segment.endCoordinate.longitude == 0.0
    }
}
