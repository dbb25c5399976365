// Stand-in for androidx.appcompat's AppCompatAutoCompleteTextView: the platform AutoCompleteTextView.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.AutoCompleteTextView

/**
 * Lacks AppCompat's background tinting and compat text handling.
 */
open class AppCompatAutoCompleteTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.autoCompleteTextViewStyle) :
  AutoCompleteTextView(context, attrs, defStyleAttr)
