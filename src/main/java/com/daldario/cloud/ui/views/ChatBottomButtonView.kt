/*
 * Provides the button under the chat as a plain Button. uiConfig styles it, update sets its text
 * and click action, and clear detaches the action.
 */
package com.daldario.cloud.ui.views

import android.content.Context
import android.view.View
import android.widget.Button
import com.daldario.cloud.ui.components.ChatComponent
import com.daldario.cloud.ui.structure.configuration.CustomViewConfig
import com.daldario.cloud.ui.utils.setStyleConfig

/**
 * The text and action of the button under the chat (e.g. start a new or resume a conversation).
 */
class ChatBottomButtonViewData(val text: CharSequence?, val onClick: (() -> Unit)? = null)

@Deprecated("Will be removed in a future release")
interface ChatBottomButtonViewProvider : ChatComponent<ChatBottomButtonViewData> {
    var uiConfig: CustomViewConfig?
}

/**
 * The default bottom button.
 */
@Deprecated("Will be removed in a future release")
class ChatBottomButtonView(context: Context) : Button(context), ChatBottomButtonViewProvider {

    override var uiConfig: CustomViewConfig? = null
        set(value) {
            // A null config or null fields leave the current style and background in place. The
            // style is applied before the background.
            field = value
            value?.styleConfig?.let { setStyleConfig(it) }
            value?.uiBackground?.let { background = it }
        }

    override val view: View
        get() = this

    override fun update(data: ChatBottomButtonViewData) {
        text = data.text
        // The listener reads onClick at click time, and a null onClick makes the click do nothing.
        setOnClickListener { data.onClick?.invoke() }
    }

    override fun clear() {
        setOnClickListener(null)
    }
}
