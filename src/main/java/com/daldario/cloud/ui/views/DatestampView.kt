/*
 * A text view that also holds an optional StyleConfig; assigning styleConfig only stores the value
 * and does not change anything on screen by itself.
 */
package com.daldario.cloud.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.daldario.cloud.ui.structure.configuration.StyleConfig

@Deprecated("Will be removed in a future release")
class DatestampView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    var styleConfig: StyleConfig? = null
        set(value) {
            field = value
        }
}
