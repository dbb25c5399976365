/*
 * Shows a system message inside a FrameLayout. Construction inflates the layout through view
 * binding, then keeps the system message view and the first TextView found inside it. Setting
 * uiConfig reapplies style, background and alignment to those two views, while setText and clear
 * handle the text and its link handling. Attachments are not supported, so showAttachmentView
 * always throws. Subclasses can replace the layout by overriding createViewBinding and can extend
 * updateUI.
 */
package com.daldario.cloud.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.daldario.cloud.core.utils.findFirstOfType
import com.daldario.cloud.core.utils.getPx
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.ui.databinding.DividedSystemMessageViewBinding
import com.daldario.cloud.ui.structure.configuration.StyleConfig
import com.daldario.cloud.ui.structure.configuration.SystemMessageAdapter
import com.daldario.cloud.ui.structure.configuration.SystemMessageConfig
import com.daldario.cloud.ui.utils.linkUrlAction
import com.daldario.cloud.ui.utils.setStyleConfig
import com.daldario.cloud.ui.views.adapters.ViewContainer
import com.daldario.cloud.ui.views.chatelement.AttachmentAdapter

@Deprecated("Will be removed in a future release")
open class DividedSystemMessageView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr),
    ViewContainer, SystemMessageAdapter {

    private lateinit var viewBinding: DividedSystemMessageViewBinding
    private lateinit var messageView: View
    private var textView: TextView? = null
    override var uiConfig: SystemMessageConfig? = null
        set(value) {
            field = value
            updateUI()
        }

    init {
        // Default params are supplied only when none exist yet: full width, content height,
        // centred horizontally, with 10 passed through getPx as the margin on every side.
        if (layoutParams == null) {
            val layout = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            layout.gravity = Gravity.CENTER_HORIZONTAL
            val margin = 10.getPx()
            layout.setMargins(margin, margin, margin, margin)
            layoutParams = layout
        }
        // create runs from the constructor, so an override of createViewBinding executes before
        // any subclass properties are initialized. That override must still assign viewBinding,
        // because messageView is read from it immediately afterwards.
        create()
    }

    private fun create() {
        createViewBinding()
        messageView = viewBinding.systemMessage
        // If no TextView is found, textView stays null and every text operation below does
        // nothing.
        textView = messageView.findFirstOfType(TextView::class.java)
    }

    protected open fun createViewBinding() {
        viewBinding =
            DividedSystemMessageViewBinding.inflate(LayoutInflater.from(context), this)
    }

    override val view: View
        get() = viewBinding.root

    protected open fun updateUI() {
        // Each part is applied only when the config provides it, and a null config changes
        // nothing.
        uiConfig?.run {
            styleConfig?.run { setTextStyle(this) }
            uiBackground?.run { this@DividedSystemMessageView.uiBackground = this }
            alignment?.run { setAlignment(this) }
        }
    }

    override fun hideText() {
        textView?.visibility = View.GONE
    }

    override fun showAttachmentView(attachment: DownloadableFile): AttachmentAdapter {
        throw UnsupportedOperationException("System message cannot have attachment.")
    }

    override var uiBackground: Drawable?
        get() = messageView.background
        set(value) {
            messageView.background = value
        }

    override fun setTextStyle(styleConfig: StyleConfig) {
        textView?.setStyleConfig(styleConfig)
    }

    /**
     * The value is a gravity. It positions the message view in this frame when its params are
     * frame params, and it also aligns the text inside the text view.
     */
    private fun setAlignment(alignment: Int) {
        (messageView.layoutParams as? LayoutParams)?.gravity = alignment
        textView?.gravity = alignment
    }

    override fun setText(text: Spanned, onLinkPress: ((String) -> Unit)?) {
        textView?.let {
            it.setTextIsSelectable(adaptSelectableText)
            it.text = text
            // Links become clickable only when at least one link action was applied.
            text.linkUrlAction(onLinkPress).takeIf { count -> count > 0 }?.apply {
                it.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    /**
     * Selection and the movement method are reset after setText, because setText turns selection
     * back on from adaptSelectableText and keeps any earlier movement method.
     */
    override fun clear() {
        setText(SpannableString(""), null)
        textView?.movementMethod = null
        textView?.setTextIsSelectable(false)
    }
}
