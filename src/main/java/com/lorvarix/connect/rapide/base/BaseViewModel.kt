/*
 * Base ViewModel that runs use cases in viewModelScope on the main dispatcher and turns their
 * failures into observable state. executeUseCase sets Loading on _resultState and then launches
 * action with exceptionHandler attached. Uncaught exceptions reach the handler, which routes
 * network and token failures to networkLiveData and any other failure to an Error result. Views
 * watch data for results and observeNetworkState for connectivity and token state.
 */
package com.lorvarix.connect.rapide.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvarix.connect.rapide.common.model.Error
import com.lorvarix.connect.rapide.common.model.Loading
import com.lorvarix.connect.rapide.common.model.Results
import com.lorvarix.connect.rapide.coroutines.CoroutineDispatcherProvider
import com.lorvarix.connect.rapide.common.exception.NetworkConnectionException
import com.lorvarix.connect.rapide.common.exception.RefreshTokenException
import com.lorvarix.connect.rapide.mixpanel.Mixpanel
import com.lorvarix.connect.rapide.util.Logger
import com.lorvarix.connect.rapide.util.NetworkState
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class BaseViewModel<T> : ViewModel(), KoinComponent {
    val exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Cancellation is skipped, so a cleared ViewModel posts no Error and no network state.
            if (exception !is CancellationException) {
                Logger.e(
                    "MConnect",
                    "CoroutineExceptionHandler Caught $exception"
                )
                // Network and token failures leave _resultState at Loading; only the else branch
                // replaces it.
                when (exception) {
                    is NetworkConnectionException -> {
                        networkLiveData.value = NetworkState.NETWORK_ERROR
                        Mixpanel.trackError(exception.msg)
                    }
                    is RefreshTokenException -> {
                        networkLiveData.value = NetworkState.REFRESH_TOKEN_INVALID
                        Mixpanel.trackError(exception.msg)
                    }
                    else -> {
                        // Other failures end the Loading state with an Error; only a non-null
                        // message is tracked.
                        _resultState.value = Error(exception.localizedMessage ?: "")
                        exception.localizedMessage?.let { Mixpanel.trackError(it) }
                    }
                }
            }
        }
    }

    protected val dispatcherProvider: CoroutineDispatcherProvider by inject()

    /**
     * Subclasses write results here, while data exposes the same values read-only.
     */
    protected val _resultState = MutableLiveData<Results<T>>()
    private val resultState: LiveData<Results<T>>
        get() = _resultState

    protected val networkLiveData = MutableLiveData<NetworkState>()

    /**
     * Returns the mutable instance, so callers can also set values on it.
     */
    fun observeNetworkState(): MutableLiveData<NetworkState> {
        return networkLiveData
    }

    protected fun executeUseCase(action: suspend () -> Unit) {
        // Set before the launch, so observers see Loading before any result; nothing here replaces
        // it on success, so action must post its own result.
        _resultState.value = Loading
        viewModelScope.launch(dispatcherProvider.main() + exceptionHandler) {
            // Throws CancellationException if the scope was cancelled before action starts, and
            // the handler ignores that exception.
            ensureActive()
            action()
        }
    }

    val data: LiveData<Results<T>>
        get() = resultState
}
