/*
 * Shows a bottom sheet where the user picks a day from the last sixty days, either on a calendar
 * or through yesterday and two-days-ago shortcuts, and hands the result to the parent fragment's
 * VehicleDetailsViewModel. The calendar's own date field holds the pending choice. The confirm
 * button reads that field, stores it in the view model, dismisses the sheet and tracks the last
 * recorded event name. On tablets the bottom-sheet specific setup is skipped.
 */
package com.lorvarix.connect.rapide.home.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.common.Days
import com.lorvarix.connect.rapide.common.getCurrentMonth
import com.lorvarix.connect.rapide.common.getPreviousDate
import com.lorvarix.connect.rapide.common.ext.isTablet
import com.lorvarix.connect.rapide.databinding.DatePickerBottomSheetBinding
import com.lorvarix.connect.rapide.mixpanel.Mixpanel
import com.lorvarix.connect.rapide.vehicledetails.viewmodel.VehicleDetailsViewModel
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.koin.androidx.viewmodel.ext.android.getViewModel

open class DatePickerBottomSheetDialog : BottomSheetDialogFragment() {
    /**
     * Analytics event name sent on confirm; each way of choosing a date overwrites it, so only the
     * last choice is reported.
     */
    private var selectedEvent = ""
    /**
     * Lazy, so the parent fragment is looked up only on first use; requireParentFragment throws if
     * this dialog was not shown as a child fragment.
     */
    private val viewModel by lazy {
        requireParentFragment().getViewModel<VehicleDetailsViewModel>()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Reuses an existing binding; onDestroyView clears it so the next view gets a fresh one.
        if (_binding == null) {
            _binding = DatePickerBottomSheetBinding.inflate(inflater, container, false)
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity?.isTablet()!!) {
            return
        }
        (requireDialog() as BottomSheetDialog).dismissWithAnimation = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!activity?.isTablet()!!) {
            val dialog = requireDialog() as BottomSheetDialog
            // Opens fully expanded so the whole calendar is visible without dragging.
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        setUpViews()
    }


    override fun getTheme(): Int = R.style.DatePickerBottomSheetDialog

    protected var _binding: DatePickerBottomSheetBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    protected val binding get() = _binding!!

    /*
    * Sets up views and initialize the date picker
    * */
    private fun setUpViews() {
        val tdyCal = Calendar.getInstance()
        binding.calendarView.date = tdyCal.timeInMillis

        val sixtyDaysBeforeCal = Calendar.getInstance(TimeZone.getDefault())
        // For example, from 10 March in a non-leap year the earliest selectable day becomes 9
        // January.
        sixtyDaysBeforeCal.add(Calendar.DATE, -60)
        binding.calendarView.minDate = sixtyDaysBeforeCal.timeInMillis

        binding.calendarView.maxDate = tdyCal.timeInMillis

        // A previously saved date replaces today's default, so reopening shows the last confirmed
        // choice.
        viewModel.getSavedSelectedDate()?.let {
            binding.calendarView.date = it.time
        }
        // The month is zero-based and indexes DateFormatSymbols.months directly, so 0 gives
        // January.
        binding.calendarView.setOnDateChangeListener { _, year, month, day ->
            binding.currentMonth.text = DateFormatSymbols.getInstance().months[month]
            val dateSelected = Calendar.getInstance()
            dateSelected.timeZone = TimeZone.getDefault()
            dateSelected.set(year, month, day)
            // Written back to the calendar because the confirm button reads only this field.
            binding.calendarView.date = dateSelected.time.time
            selectedEvent = "custom_date_selected"
        }
        binding.currentMonth.text = getCurrentMonth()
        binding.dateYesterday.setOnClickListener {
            binding.calendarView.date = getPreviousDate(Days.YESTERDAY.day).time
            selectedEvent = "vehicle_details_yesterday_date_selected"
        }
        binding.datePreviousDays.setOnClickListener {
            binding.calendarView.date = getPreviousDate(Days.TWO_DAYS_AGO.day).time
            selectedEvent = "vehicle_details_two_days_ago_selected"
        }

        binding.dateSelectorButton.setOnClickListener {
            // Takes whichever date was set last, by tap, shortcut, saved value or today's default.
            viewModel.setSelectedDate(Date(binding.calendarView.date))
            dismiss()
            Mixpanel.trackEvent(selectedEvent)
        }
        binding.closeButton.setOnClickListener {
            dismiss()
        }
    }

    companion object {
        const val TAG = "DatePickerModalBottomSheet"
    }
}
