/*
 * Holds the send control's image, label, hint, content description and text color, seeding each
 * from the given context's resources at construction and leaving the active language unset.
 */
package com.daldario.cloud.ui.components

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.structure.configuration.StyleConfig
import java.util.Locale

/**
 * Configuration for the send UI.
 *
 * Note: This is now deprecated and will be removed in a future release.
 */
@Deprecated("Will be removed in a future release")
class SendUIConfig(context: Context) {
    /**
     * None of these five has an initializer, so the init block must assign every one of them.
     */
    var altHint: String?
    var sendImage: Drawable?
    var sendText: String?
    var sendContentDescription: String?
    var textStyle: StyleConfig?
    var activeConfigLanguage: Locale? = null

    init {
        sendImage = ContextCompat.getDrawable(context, R.drawable.send_2_selector)
        textStyle = StyleConfig(color = ContextCompat.getColor(context, R.color.send_text))
        // The hint and the label start from the same send string but are separate properties, so
        // reassigning one later leaves the other unchanged.
        altHint = context.getString(R.string.send)
        sendText = context.getString(R.string.send)
        sendContentDescription = context.getString(R.string.send_cd)
    }
}
