/*
 * Declares what a message bubble view must do beyond BubbleContentUIAdapter: take a default text
 * and timestamp style, show or hide the text, status, time and an attachment, build an
 * accessibility description, and reset itself. showAttachmentView returns the AttachmentAdapter
 * that then drives the attachment it shows.
 */
package com.daldario.cloud.ui.views.chatelement

import android.content.Context
import android.text.Spanned
import android.view.View
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import com.daldario.cloud.ui.structure.configuration.StyleConfig
import com.daldario.cloud.ui.structure.configuration.TimestampStyle
import com.daldario.cloud.ui.structure.elements.ContentChatElement
import com.daldario.cloud.ui.views.adapters.BubbleContentUIAdapter

/**
 * The view of a message bubble: text, status, time and an attachment.
 */
@Deprecated("Will be removed in a future release")
interface BubbleContentAdapter : BubbleContentUIAdapter {
    val view: View?
    val viewContext: Context

    fun setDefaultStyle(styleConfig: StyleConfig, timestampStyle: TimestampStyle)
    fun hideText()
    fun setText(text: Spanned, onLinkPress: (String) -> Unit)
    fun setStatus(status: Int, statusText: String?)
    fun setBubbleContentDescription(element: ContentChatElement, content: String, statusDescription: String?, branding: Map<TranslationsKeys, String>?)
    fun showAttachmentView(attachment: DownloadableFile): AttachmentAdapter
    fun hideAttachmentView()
    /**
     * BubbleContentView reads time as epoch milliseconds through Date.
     */
    fun setTime(time: Long)
    fun clear()
}
