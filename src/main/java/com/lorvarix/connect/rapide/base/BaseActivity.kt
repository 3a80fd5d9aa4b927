/*
 * Base for activities that locks portrait orientation on devices where isTablet is false and then
 * inflates the layout each subclass names through layoutId.
 */
package com.lorvarix.connect.rapide.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.lorvarix.connect.rapide.common.ext.isTablet

abstract class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Subclass views can only be looked up after this call.
        setContentView(layoutId)
    }

    @get:LayoutRes
    protected abstract val layoutId: Int
}
