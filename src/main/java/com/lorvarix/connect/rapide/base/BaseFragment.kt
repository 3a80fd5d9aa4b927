/*
 * Base fragment whose navigation is skipped when the current destination lacks the requested
 * action, plus helpers that show error dialogs through the host activity.
 */
package com.lorvarix.connect.rapide.base

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import com.lorvarix.connect.rapide.common.ext.showConnectionErrorDialog
import com.lorvarix.connect.rapide.common.ext.showErrorDialog

abstract class BaseFragment : Fragment() {
    // Navigates only when the current destination knows the action, otherwise returns null
    fun navigate(destination: NavDirections): Unit? {
        val controller = findNavController()
        // NavController.navigate throws for an unknown action, e.g. on a second tap after leaving
        // the screen, so the action is checked first.
        return if (controller.currentDestination?.getAction(destination.actionId) != null) {
            controller.navigate(destination)
        } else {
            null
        }
    }

    fun showError(call: () -> Unit = {}) {
        // No dialog appears while the fragment has no activity.
        activity?.let {
            it.showErrorDialog(call)
        }
    }

    fun showNetworkConnectionError(call: () -> Unit = {}) {
        activity?.let {
            it.showConnectionErrorDialog(call)
        }
    }
}
