/*
 * Extension helpers for screens. One group opens and closes the soft keyboard. Another builds a
 * non-cancelable alert dialog from a ViewDialogBinding layout, and two error shortcuts use it and
 * then record a network error with Mixpanel. Layout helpers run a callback after the next layout
 * pass, switch off a RecyclerView's nested scrolling when all its items fit, and read screen size
 * and tablet flags. The rest cover one-shot LiveData observation, dp-to-pixel conversion and a
 * navigation guard.
 */
package com.lorvarix.connect.rapide.common.ext

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.databinding.ViewDialogBinding
import com.lorvarix.connect.rapide.mixpanel.Mixpanel

fun EditText.showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
        // SHOW_IMPLICIT is a soft request, so the system may decline to open the keyboard.
        showSoftInput(this@showKeyboard, InputMethodManager.SHOW_IMPLICIT)
    }
}

fun EditText.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
        hideSoftInputFromWindow(this@hideKeyboard.windowToken, 0)
    }
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
        hideSoftInputFromWindow(this@hideKeyboard.windowToken, 0)
    }
}

fun Context.showAlertDialog(
    message: Int = R.string.network_retrieving_error_msg,
    ok: Pair<String, () -> Unit>,
    cancel: Pair<String, () -> Unit>? = null
) {
    val binding: ViewDialogBinding = ViewDialogBinding.inflate(LayoutInflater.from(this))
    binding.dialogMsg.setText(message)
    // Because the dialog is not cancelable, it closes only through a button: ok runs its callback
    // and then dismisses, and cancel runs its callback and then cancels.
    AlertDialog.Builder(this)
        .setView(binding.root)
        .setCancelable(false)
        .setPositiveButton(
            ok.first
        ) { dialog: DialogInterface?, _: Int ->
            ok.second()
            dialog?.dismiss()
        }
        .apply {
            // The negative button is added only when a cancel pair is given, so with null the
            // dialog has just the positive button.
            if (cancel != null)
                setNegativeButton(
                    cancel.first
                ) { dialog: DialogInterface?, _: Int ->
                    cancel.second()
                    dialog?.cancel()
                }
        }
        .create()
        .show()
}

fun Context.showErrorDialog(action: () -> Unit) {
    showAlertDialog(
        ok = resources.getString(R.string.ok) to action
    )
    // The error is tracked right after the dialog is shown, not when the user taps ok.
    Mixpanel.trackError(Mixpanel.PROPERTY_ERROR_NETWORK)
}

fun Context.showConnectionErrorDialog(action: () -> Unit) {
    showAlertDialog(
        R.string.network_connection_error_msg,
        ok = resources.getString(R.string.ok) to action
    )
    Mixpanel.trackError(Mixpanel.PROPERTY_ERROR_NETWORK)
}

/**
 * The listener removes itself before running action, so action fires once, on the first global
 * layout after registration, when the view's size is known.
 */
inline fun <T : View> T.afterMeasured(crossinline action: T.() -> Unit) =
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            action()
        }
    })

/**
 * The layout manager must be a LinearLayoutManager, or the cast throws. Nested scrolling is
 * switched off only when the first and last items are both fully visible. For example, with 5
 * items and positions 0 to 4 fully visible, it returns true. If the last fully visible position is
 * 2, scrolling stays on and it returns false. An empty list gives -1 against 0, so scrolling stays
 * on.
 */
fun RecyclerView.turnOffNestedScrollingIfEnoughItems(): Boolean {
    with(layoutManager as LinearLayoutManager) {

        // Position of the last item in the list
        val count: Int = if (itemCount <= 0) 0 else itemCount - 1

        val visibleFirstItemPosition = findFirstCompletelyVisibleItemPosition()
        val isFirstCardVisibleCompletely = (visibleFirstItemPosition == 0)

        isNestedScrollingEnabled =
            if (findLastCompletelyVisibleItemPosition() != count)
                true
            else isFirstCardVisibleCompletely.not()

        return !isNestedScrollingEnabled
    }
}

fun <T> LiveData<T>.observeOnce(
    lifecycleOwner: LifecycleOwner,
    observer: androidx.lifecycle.Observer<T>
) {
    observe(
        lifecycleOwner,
        object : androidx.lifecycle.Observer<T> {
            override fun onChanged(value: T) {
                observer.onChanged(value)
                // The observer is removed after the first delivered value, so later changes are
                // not seen.
                removeObserver(this)
            }
        }
    )
}

fun Activity.displayMetricsInfo(dimens: String): Int {
    var mDisplayWidth: Int = 0
    var mDisplayHeight: Int = 0

    // You can display the real metrics
    val dm = DisplayMetrics()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // On R and above the display can be null, which leaves dm at zero and the result at 0.
        this.display?.getRealMetrics(dm)
    } else {
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(dm)
    }

    mDisplayWidth = dm.widthPixels
    mDisplayHeight = dm.heightPixels

    // Any key other than "width" or "height" yields 0.
    return when (dimens) {
        "width" -> mDisplayWidth
        "height" -> mDisplayHeight
        else -> 0
    }
}

fun Context.isTablet(): Boolean {
    return resources.getBoolean(R.bool.isTablet)
}

fun Context.isPhoneLayout(): Boolean {
    // A width under 600dp counts as a phone, independently of the isTablet resource flag.
    return resources.configuration.screenWidthDp < 600
}

fun Context.getBottomSheetWidthInPixels(): Int {
    val sizeInPixels = resources.getDimension(R.dimen.bottom_sheet_max_size)
    return sizeInPixels.toInt()
}

fun Context.dpToPx(valueInDp: Float): Int {
    val displayMetrics = resources.displayMetrics
    // The result is truncated: 10dp at density 1.5 gives 15px, and 10.5dp gives 15.75, which
    // becomes 15.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        valueInDp,
        displayMetrics
    ).toInt()
}

fun TextView.setDrawableLeft(drawable: Int) {
    // This uses the relative variant, so the drawable goes on the start side, which is the right
    // side in right-to-left layouts.
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)
}

fun Fragment.findNavControllerSafely(currentFragmentId: Int): NavController? {
    // It returns null when another destination is current, so callers can skip navigating from the
    // wrong screen.
    return if (findNavController().currentDestination?.id == currentFragmentId) {
        findNavController()
    } else {
        null
    }
}
