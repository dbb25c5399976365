/*
 * Shows the screen used when no chat is available: a label and a button that starts a new chat.
 * update fills both texts and stores the click callback before calling the interface's update, and
 * uiConfig styles and sets the background of the button only. The view also hides the keyboard
 * when it is constructed.
 */
package com.daldario.cloud.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.daldario.cloud.core.utils.hideKeyboard
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.structure.configuration.NoAvailableChatConfig
import com.daldario.cloud.ui.utils.setStyleConfig

@Deprecated("Will be removed in a future release")
class NoAvailableChatView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    NoAvailableChatViewProvider {
    /**
     * The layout is inflated without being attached so that init can add it. Property initializers
     * run before init, so the lookups below can find their views, and requireViewById throws if
     * either id is missing.
     */
    private val customView: View =
        LayoutInflater.from(context).inflate(R.layout.no_available_chat_view, this, false)
    private val labelTextView: TextView = customView.requireViewById(R.id.labelTextView)
    private val startNewButton: Button = customView.requireViewById(R.id.startNewButton)
    override var uiConfig: NoAvailableChatConfig? = null
        set(value) {
            field = value
            updateUI()
        }

    private var onButtonClicked: ((view: View) -> Unit)? = null
    override fun update(data: NoAvailableChatViewData) {
        labelTextView.text = data.labelText
        startNewButton.text = data.buttonText
        onButtonClicked = data.onButtonClicked
        super.update(data)
    }

    private fun updateUI() {
        uiConfig?.run {
            styleConfig?.run { startNewButton.setStyleConfig(this) }
            uiBackground?.run { startNewButton.background = this }
        }
    }

    override val view: View
        get() = this

    init {
        addView(customView)
        context.hideKeyboard(this)
        // The listener is set once and reads onButtonClicked at click time, so each update
        // replaces the action. Before any update, or when the callback is null, a click does
        // nothing.
        startNewButton.setOnClickListener { view ->
            onButtonClicked?.invoke(view)
        }
    }

}
