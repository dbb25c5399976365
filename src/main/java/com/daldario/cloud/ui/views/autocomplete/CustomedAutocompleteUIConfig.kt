/*
 * Holds the styling that the autocomplete view and its suggestion rows read: input text style,
 * hint colour, input and popup backgrounds, a Markdown switch, and an optional height used to cap
 * the input. The context constructor loads defaults from resources and leaves markdownEnabled
 * false and conversationFragmentHeight null. The copy constructor assigns each field by reference,
 * so the new config shares the drawables, StyleConfig and SuggestionUIConfig objects with its
 * source. SuggestionUIConfig holds the row text style and a factory that creates row views and
 * fills them with text and style.
 */
package com.daldario.cloud.ui.views.autocomplete

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.structure.configuration.StyleConfig
import com.daldario.cloud.ui.structure.configuration.ViewInfo
import com.daldario.cloud.ui.utils.setStyleConfig

@Deprecated("Will be removed in a future release")
open class CustomedAutocompleteUIConfig {

    @SuppressLint("ResourceType")
    constructor(context: Context) {
        suggestionUIConfig = SuggestionUIConfig(context)
        inputStyleConfig = StyleConfig(
                context.resources.getInteger(R.integer.autocomplete_input_text_size),
                ContextCompat.getColor(context, R.color.autocomplete_input), Typeface.DEFAULT
            )
        // The first drawable is used when the popup sits above the anchor and the second
        // otherwise, matching the destructuring in getDropdownDrawable. Either may be null because
        // getDrawable can return null.
        popupBackground = ContextCompat.getDrawable(context, R.drawable.autocomplete_rounded_top) to
                ContextCompat.getDrawable(context, R.drawable.autocomplete_rounded_bottom)
        textViewBackground = ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent))
        hintColor = ContextCompat.getColor(context, R.color.autocomplete_hint)
    }

    @SuppressLint("ResourceType")
    constructor(uiConfig: CustomedAutocompleteUIConfig) {
        suggestionUIConfig = uiConfig.suggestionUIConfig
        inputStyleConfig = uiConfig.inputStyleConfig
        popupBackground = uiConfig.popupBackground
        textViewBackground = uiConfig.textViewBackground
        hintColor = uiConfig.hintColor
        markdownEnabled = uiConfig.markdownEnabled
        conversationFragmentHeight = uiConfig.conversationFragmentHeight
    }

    // Whether Markdown formatting is applied to the input text
    var markdownEnabled: Boolean = false

    // UI config for the suggestion rows
    var suggestionUIConfig: SuggestionUIConfig

    // Background for the AutoCompleteTextView
    var textViewBackground: Drawable

    // Style & Color for the AutoCompleteTextView
    var inputStyleConfig: StyleConfig

    // Hint color of TextView
    @ColorInt
    var hintColor: Int = 0

    // Popup background for above/below anchor states.
    var popupBackground: Pair<Drawable?, Drawable?>

    /**
     * When this is non-null and non-zero, the view caps its max height at 15% of it. Otherwise the
     * view allows 4 lines.
     */
    var conversationFragmentHeight: Int? = null

    /**
     * Row text defaults to size 14. The default factory inflates R.layout.autocomplete_row and
     * writes into R.id.auto_row.
     */
    class SuggestionUIConfig(context: Context) {

        // Style config of row texts
        var rowStyleConfig: StyleConfig = StyleConfig(14, ContextCompat.getColor(context, R.color.autocomplete_input), Typeface.DEFAULT)

        // Custom view factory to override the default
        var overrideFactory: SuggestionFactory = object : SuggestionFactory {
            // The row is inflated with attachToRoot false, so it takes the parent's layout params
            // but is returned unattached.
            override fun create(context: Context, parent: ViewGroup): View =
                LayoutInflater.from(context).inflate(R.layout.autocomplete_row, parent, false)

            override fun update(view: View, text: Spannable, style: StyleConfig) {
                // If the view has no R.id.auto_row, for example one made by a replacement factory,
                // nothing is updated.
                view.findViewById<TextView>(R.id.auto_row)?.let {
                    it.text = text
                    it.setStyleConfig(style)
                }
            }
        }

        interface SuggestionFactory {
            fun create(context: Context, parent: ViewGroup): View

            fun update(view: View, text: Spannable, style: StyleConfig)
        }

        companion object {
            // View information of suggestion row to inflate
            internal val suggestionView: ViewInfo = ViewInfo(R.layout.autocomplete_row, R.id.auto_row)
        }

    }

}
