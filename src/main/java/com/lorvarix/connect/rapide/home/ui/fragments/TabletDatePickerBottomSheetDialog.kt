/*
 * Shows the date picker layout inside a Material alert dialog by overriding dialog creation. The
 * inflated binding is stored in the inherited _binding field before binding.root is read to build
 * the dialog.
 */
package com.lorvarix.connect.rapide.home.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorvarix.connect.rapide.databinding.DatePickerBottomSheetBinding

class TabletDatePickerBottomSheetDialog(val source: View? = null) : DatePickerBottomSheetDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This must run before the builder below, because setView reads binding.root.
        _binding = DatePickerBottomSheetBinding.inflate(LayoutInflater.from(activity))

        return MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .create()
    }
}
