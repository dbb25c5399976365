/*
 * Pairs a layout resource with an optional inner view id (NO_ID by default) and inflates that
 * layout.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Represents a view inflate info.
 */
@Deprecated("Will be removed in future release")
open class ViewInfo(@param:LayoutRes @field:LayoutRes val layoutRes: Int, val innerActiveViewId: Int = View.NO_ID) {

    /**
     * With attachToRoot false, the parent only supplies layout params and the new view is
     * returned; with true, LayoutInflater adds it and returns the parent.
     */
    fun inflate(context: Context, parent: ViewGroup, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, parent, attachToRoot)
    }
}
