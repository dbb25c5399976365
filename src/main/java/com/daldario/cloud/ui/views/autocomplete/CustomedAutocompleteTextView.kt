/*
 * Extends AppCompatAutoCompleteTextView so that each non-blank edit is sent to an
 * AutocompleteProvider, and the returned suggestions are shown through an AutocompleteAdapter only
 * if the result's query still equals the current text. Provider errors go to errorListener and
 * clear the suggestions. A shared discardText flag lets replaceText, setTextOnly and
 * onRestoreInstanceState make the next onTextChanged call return early. Assigning uiConfig
 * reapplies every style through updateUI. Dropdown open, dismiss and selection events reach the
 * DropdownListener, and isPopupAboveAnchor carries the popup position.
 */
package com.daldario.cloud.ui.views.autocomplete

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.daldario.cloud.core.model.ErrorListener
import com.daldario.cloud.core.utils.isPortraitMode
import com.daldario.cloud.core.utils.runMain
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.structure.providers.AutocompleteProvider
import com.daldario.cloud.ui.utils.setStyleConfig
import com.daldario.cloud.ui.views.formatter.markdown.InputFieldMarkdownFormatter
import kotlin.properties.Delegates

@Deprecated("Will be removed in a future release")
class CustomedAutocompleteTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatAutoCompleteTextView(context, attrs, defStyle) {

    /**
     * The comparison stops recursion: setting null calls clear(), which assigns null again, but
     * that assignment now matches the field and does nothing.
     */
    var aProvider: AutocompleteProvider? = null
        set(value) {
            if (value != field) {
                field = value
                if (value == null) clear()
            }
        }
    private var discardText = false
    var uiConfig: CustomedAutocompleteUIConfig = CustomedAutocompleteUIConfig(context)
        set(value) {
            field = value
            updateUI()
        }
    /**
     * The getter returns false when there is no provider or it is paused. The setter compares
     * against that getter, so in those states assigning false returns early.
     */
    var autocompleteEnabled: Boolean = true
        get() = field && aProvider?.paused?.not() ?: false
        set(value) {
            if (autocompleteEnabled == value) return
            field = value
            if (value.not()) disableAutocomplete()
            else enableAutocomplete()
        }

    // Use selected suggestion as text input
    var useSelectedTextOnSelection: Boolean = false
    // Selection/dismiss listener overrides the text input
    var listener: DropdownListener? = null
    // Error listener to handle provider responses
    var errorListener: ErrorListener? = null
    // Store the popup position and notify the listener when the popup opens
    var isPopupAboveAnchor: Boolean? by Delegates.observable(null) { _, _, new ->
        new?.let { listener?.onOpen(it) }
    }

    /**
     * This is null after disableAutocomplete removes the adapter, and also when the adapter is of
     * another type.
     */
    private val autoAdapter: AutocompleteAdapter?
        get() = adapter as? AutocompleteAdapter

    private fun setSuggestions(suggestions: List<Spannable>) = autoAdapter?.update(suggestions)


    /**
     * Property initializers run before this block, so uiConfig already holds its defaults here.
     * Only the popup background and input style are applied, so the input background, hint colour
     * and max height wait until uiConfig is assigned.
     */
    init {
        setAnimation(null)
        setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        setDropDownHorizontalOffset(left)
        setDropDownVerticalOffset(0)
        threshold = 1
        setAutocompleteAdapter(context)
        setListeners()
        setDropDownBackgroundDrawable(getDropdownDrawable(uiConfig.popupBackground))
        setStyleConfig(uiConfig.inputStyleConfig)
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable(InstanceState, super.onSaveInstanceState())
        bundle.putString(TextState, text.toString())
        // The popup state is saved only in portrait, so a restore in landscape finds no
        // DropdownState key.
        if (context.isPortraitMode()) {
            bundle.putBoolean(DropdownState, isPopupShowing)
        }
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            super.onRestoreInstanceState(null)
            // If the saved popup was closed, the restoring setText skips the provider query so
            // suggestions do not reopen. If the key is missing, the restored text is queried.
            discardText = state.run { containsKey(DropdownState) && !getBoolean(DropdownState) }
            setText(state.getString(TextState))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        // Intentionally ignores window focus changes.
    }

    private fun setMaxHeight() {
        // For a height of 1000 the cap is 150 pixels. A null or zero height falls back to 4 lines.
        uiConfig.conversationFragmentHeight?.takeIf { it != 0 }
            ?.let { maxHeight = (it * 0.15).toInt() }
            ?: run { setMaxLines(4) }
    }

    private fun updateUI() {
        background = uiConfig.textViewBackground
        setStyleConfig(uiConfig.inputStyleConfig)
        setMaxHeight()
        autoAdapter?.uiConfig = uiConfig.suggestionUIConfig
        setDropDownBackgroundDrawable(getDropdownDrawable(uiConfig.popupBackground))
        setHintTextColor(uiConfig.hintColor)
    }

    // Non-blank text is passed to the AutocompleteProvider. Results whose query no longer matches
    // the current text input are ignored.
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        if (discardText) {
            discardText = false
            return
        }
        text?.takeIf { it.isNotBlank() }?.let {
            // Only the data branch is wrapped in runMain. The error branch runs on whatever thread
            // the provider uses for its callback.
            aProvider?.produce(it.toString()) { result ->
                result.error?.also { error ->
                    errorListener?.onError(error)
                    clearSuggestions()
                } ?: runMain {
                    // If the AutoCompleteTextView is cleared by user during the process or simply the
                    // query is not the same, ignore it.
                    result.data?.takeIf { this.text.toString() == result.query }?.let(this::setSuggestions)
                }
            }
            // The Markdown format is cleared and then applied again on every non-blank edit, and
            // only when the text is a SpannableStringBuilder.
            if (uiConfig.markdownEnabled && text is SpannableStringBuilder) {
                InputFieldMarkdownFormatter.clearFormat(text)
                InputFieldMarkdownFormatter.applyFormat(text)
            }
        } ?: if (lengthAfter == 0) autoAdapter?.clear() else Unit
    }

    override fun showDropDown() {
        Log.v("autocomplete", "popup open: isPopupShowing = $isPopupShowing")
        if (autocompleteEnabled.not()) return
        super.showDropDown()
        // A non-null value fires listener.onOpen through the observable delegate. The dismiss
        // listener resets it to null, which fires nothing.
        isPopupAboveAnchor = internalPopup(this)?.isAboveAnchor
    }

    override fun replaceText(text: CharSequence?) {
        discardText = true
        // The flag keeps the replacement from starting a new query. Unless
        // useSelectedTextOnSelection is set, the input is emptied.
        super.replaceText(if (useSelectedTextOnSelection) text else "")
    }

    /**
     * When called directly, the null assignment to aProvider calls clear() once more through its
     * setter. The repeated steps change nothing.
     */
    fun clear() {
        clearSuggestions()
        aProvider = null
        listener = null
        errorListener = null
    }

    private fun clearSuggestions() {
        autoAdapter?.clear()
        // Any exception from dismissDropDown is swallowed, so clearing never throws.
        try {
            dismissDropDown()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Sets the text without querying the provider and puts the cursor at the end.
     */
    fun setTextOnly(text: CharSequence) {
        clearSuggestions()
        discardText = true
        setText(text)
        setSelection(text.length)
    }

    private fun enableAutocomplete() {
        aProvider?.paused = false
        // A new adapter is created only when disableAutocomplete has removed the old one.
        if (adapter == null) setAutocompleteAdapter(context)
    }

    private fun disableAutocomplete() {
        clearSuggestions()
        setAdapter(null)
        aProvider?.paused = true
    }

    private fun setAutocompleteAdapter(context: Context) {
        setAdapter(AutocompleteAdapter(context, R.layout.autocomplete_row)
            .apply { uiConfig = this@CustomedAutocompleteTextView.uiConfig.suggestionUIConfig })
    }

    private fun setListeners() {
        setOnDismissListener {
            Log.d("autocomplete", "popup dismiss")
            isPopupAboveAnchor = null
            listener?.onDismiss()
        }
        // Only Spannable items reach onSelection. The suggestions are cleared after every click.
        setOnItemClickListener { _, _, i, _ ->
            val item = adapter.getItem(i)
            val spannable = item as? Spannable
            spannable?.let { listener?.onSelection(it) }
            clearSuggestions()
        }
    }

    interface DropdownListener {
        fun onOpen(upperDropdown: Boolean?)
        fun onDismiss()
        fun onSelection(selected: Spannable)
    }

    companion object {

        /**
         * StateListDrawable uses the first state set that matches. The empty set matches every
         * state, so it must come after the above-anchor entry.
         */
        fun getDropdownDrawable(drawables: Pair<Drawable?, Drawable?>): StateListDrawable =
            StateListDrawable().apply {
                val (above, below) = drawables
                addState(intArrayOf(android.R.attr.state_above_anchor), above)
                addState(intArrayOf(), below) // empty array for "default" state
            }

        const val DropdownState = "dropdownState"
        const val InstanceState = "instanceState"
        const val TextState = "textState"

    }
}
