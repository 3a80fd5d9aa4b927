package com.lorvarix.connect.rapide.coroutines

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine scope running on the main dispatcher, backed by its own job
 * so its coroutines are not tied to an activity/fragment lifecycle.
 * */
class AppCoroutineScope : CoroutineScope {

    private val job: CompletableJob = Job()

    /**
     * A new DispatcherProvider is created on each read, yet every context shares the single job
     * above.
     */
    override val coroutineContext: CoroutineContext
        get() = DispatcherProvider().main().plus(job)

}
