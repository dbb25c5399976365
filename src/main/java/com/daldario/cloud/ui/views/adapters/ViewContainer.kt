/*
 * Lets callers reach the underlying Android view of a component.
 */
package com.daldario.cloud.ui.views.adapters

import android.view.View

/**
 * Holds the view that shows a component.
 */
@Deprecated("Will be removed in a future release")
interface ViewContainer {
    val view: View
}
