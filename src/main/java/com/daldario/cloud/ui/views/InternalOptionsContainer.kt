/*
 * A LinearLayout for options that takes over touch events from its children as soon as an event
 * carries two or more pointers, so multi-finger gestures go to this container's own onTouchEvent.
 */
package com.daldario.cloud.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

@Deprecated("Will be removed in a future release")
class InternalOptionsContainer(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    // Multi-touch gestures are intercepted; single-pointer events reach the children.
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean =
        event?.takeUnless { it.pointerCount <= 1 } != null
}
