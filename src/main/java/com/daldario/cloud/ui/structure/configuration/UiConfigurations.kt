/*
 * Groups constants and feature defaults: Alignment and StatusbarAlignment alias
 * android.view.Gravity values, and FeaturesDefaults answers lookups by string key from a fixed map
 * whose values are Booleans, Ints and a nested map keyed by StatementScope.
 */
package com.daldario.cloud.ui.structure.configuration

import android.view.Gravity
import com.daldario.cloud.core.model.StatementScope

@Deprecated("Will be removed in future release")
class UiConfigurations {
    object Alignment {
        const val AlignStart = Gravity.START
        const val AlignEnd = Gravity.END
        const val AlignTop = Gravity.TOP
        const val AlignBottom = Gravity.BOTTOM
        const val AlignCenter = Gravity.CENTER
        const val AlignCenterHorizontal = Gravity.CENTER_HORIZONTAL
        const val AlignCenterVertical = Gravity.CENTER_VERTICAL
        /**
         * Combined values are bitwise ORs of Gravity flags, e.g. BOTTOM or START places content at
         * the bottom on the layout-direction start side.
         */
        const val AlignBottomLTR = Gravity.BOTTOM or Gravity.START
        const val AlignBottomRTL = Gravity.BOTTOM or Gravity.END
        const val AlignTopLTR = Gravity.TOP or Gravity.START
        const val AlignTopRTL = Gravity.TOP or Gravity.END
    }

    object StatusbarAlignment {
        const val AlignLTR = Gravity.START
        const val AlignRTL = Gravity.END
    }

    object FeaturesDefaults {

        @JvmStatic
        val readmoreThresholdRange = 320..640
        const val DefaultDatePattern = "HH:mm"
        /**
         * Keys are case-sensitive exactly as written, mixing capitalized and camelCase names;
         * ReadmoreThreshold takes the range's first value, 320.
         */
        private val FeaturesDefaults = mapOf(
            "TimestampDisplay" to true,
            "DatestampDisplay" to true,
            "FloatingDatestamp" to false,
            "askAgent" to true,
            "typingIndication" to true,
            "chatbar" to true,
            "endLiveChatSupport" to true,
            "ChatFastScroll" to true,
            "FastScrollDelta" to 3,
            "HistoryPreLoad" to 14,
            "ReadmoreThreshold" to readmoreThresholdRange.first,
            "Autocomplete" to true,
            "FetchChatLogRequest" to mapOf(
                StatementScope.BoldScope to true,
                StatementScope.AsyncScope to true
            ),
            "UserChatLogRequest" to false
        )

        /**
         * The cast is unchecked because of type erasure: an unknown key gives null, while asking
         * for the wrong type fails only where the caller uses the value.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> getDefault(key: String): T? = FeaturesDefaults[key] as T?

        @JvmStatic
        fun isEnabled(key: String): Boolean = getDefault<Boolean>(key) ?: false
    }
}
