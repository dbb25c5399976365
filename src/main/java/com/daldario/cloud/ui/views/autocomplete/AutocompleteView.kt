/*
 * Base input bar that inflates its layout into itself and forwards text, config and autocomplete
 * settings to the inner CustomedAutocompleteTextView; subclasses supply uiConfig.
 */
package com.daldario.cloud.ui.views.autocomplete

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.structure.providers.AutocompleteProvider

/**
 * An input field with autocomplete suggestions and upload buttons (layout autocomplete_view).
 */
abstract class AutocompleteView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr) {

    class Binding(val root: View) {
        /**
         * requireViewById throws when the layout lacks an id, so every id here must exist in
         * autocomplete_view.
         */
        val inputViews: View = root.requireViewById(R.id.input_views)
        val inputView: CustomedAutocompleteTextView = root.requireViewById(R.id.input_view)
        val inputFileUploadView: ImageView = root.requireViewById(R.id.input_file_upload_view)
        val inputMediaUploadView: ImageView = root.requireViewById(R.id.input_media_upload_view)
    }

    /**
     * Inflated with attachToRoot true, so the root passed to Binding is this view itself. It runs
     * during base construction, before the subclass initializers.
     */
    protected val binding = Binding(LayoutInflater.from(context).inflate(R.layout.autocomplete_view, this, true))

    abstract var uiConfig: AutocompleteViewUIConfig

    var text: CharSequence
        get() = binding.inputView.text
        set(value) = binding.inputView.setText(value)

    /**
     * Reads the abstract uiConfig, so call it only after the subclass has set that value.
     */
    open fun updateUI() {
        binding.inputView.uiConfig = uiConfig
    }

    open fun clear() {
        binding.inputView.clear()
    }

    fun setAutocomplete(provider: AutocompleteProvider?) {
        binding.inputView.aProvider = provider
    }

    fun setAutocompleteEnabled(enabled: Boolean) {
        binding.inputView.autocompleteEnabled = enabled
    }
}
