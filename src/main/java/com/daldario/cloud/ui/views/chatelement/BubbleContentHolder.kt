/*
 * Binds a content chat element to a bubble content adapter, choosing the text, status text and
 * accessibility description from the element's status code and drawing at most one attachment. The
 * element controller must be set before update: its setter applies the default text and timestamp
 * styles and caches the branding map that overrides the built-in status strings. Each update runs
 * the UI provider's customize hook for the element type and records that type. clear later uses
 * the recorded type to undo the same provider's changes before the adapter is cleared, so the view
 * can be reused for another element.
 */
package com.daldario.cloud.ui.views.chatelement

import android.text.SpannableStringBuilder
import android.view.View
import com.daldario.cloud.core.utils.getStringResource
import com.daldario.cloud.integration.core.IncomingElementEvent
import com.daldario.cloud.integration.messenger.attachment.DownloadStatus
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.structure.configuration.UiConfigurations
import com.daldario.cloud.ui.structure.elements.AttachmentElementModel
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.OutgoingElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.OutgoingFileAttachmentElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.OutgoingImageAttachmentElement
import com.daldario.cloud.ui.structure.elements.ChatElement.Companion.OutgoingVideoAttachmentElement
import com.daldario.cloud.ui.structure.elements.ContentChatElement
import com.daldario.cloud.ui.structure.elements.IncomingElementModel
import com.daldario.cloud.ui.structure.elements.LocalChatElement
import com.daldario.cloud.ui.structure.elements.OutgoingElementModel
import com.daldario.cloud.ui.viewholder.controllers.UIElementController
import com.daldario.cloud.ui.views.adapters.ReadmoreAdapter
import com.daldario.cloud.ui.views.formatter.TextFormatter
import com.daldario.cloud.ui.views.formatter.UrlFormatter
import com.daldario.cloud.ui.views.formatter.markdown.MarkdownFormatter
import com.daldario.cloud.ui.views.formatter.markdown.MarkdownFormatterOptions

/**
 * This [ElementControlledViewHolder] implementation binds content chat elements to a [BubbleContentAdapter]
 * and applies the configured customizations.
 *
 * Note: This class will be removed in a future release.
 */
@Deprecated("Will be removed in a future release")
open class BubbleContentHolder(protected var contentView: BubbleContentAdapter? = null) : ElementControlledViewHolder {

    /**
     * Setting a non-null controller styles the adapter and caches its branding. Setting null
     * leaves the old branding and style in place.
     */
    public override var elementController: UIElementController? = null
        set(value) {
            field = value
            if (value != null) {
                setDefaultStyle(value)
                branding = value.getBrandingMap()
            }
        }

    /**
     * Branding values take priority over string resources for the accessibility status
     * descriptions. When this is null, only the resources are used.
     */
    private var branding: Map<TranslationsKeys, String>? = null

    /**
     * Element type from the last update, kept so clear can revert the matching incoming or
     * outgoing customization. It is null before the first update and after clear.
     */
    private var dataType: Int? = null

    /**
     * Does nothing when there is no content view yet.
     */
    private fun setDefaultStyle(elementController: UIElementController) {
        contentView?.apply {
            setDefaultStyle(elementController.getTextStyleConfig(), elementController.getTimestampStyle())
        }
    }

    /**
     * Null whenever the holder was built without a content view.
     */
    override val view: View?
        get() {
            return contentView?.view
        }

    /**
     * Data that is not a ContentChatElement is ignored, and dataType keeps its previous value. The
     * holder is returned in every case, so calls can be chained.
     */
    override fun update(data: Any?): BubbleContentHolder {
        if (data is ContentChatElement) {
            dataType = data.type
            // Statuses -1, 1, -3 and 2 keep the element's own text and pick a pending, delivered,
            // delivery-error or sent description. Status -2 replaces the text with a
            // recovery-error resource and also sets a broken-element status text. Any other status
            // gets the element text with no status text and no description.
            contentView?.also { view ->
                customize(data.type, view, data)
                // Content text, status text and accessibility status description per element status
                val (content, status, description) = when (data.status()) {
                    -1 -> Triple(
                        prepareTextContent(data),
                        null,
                        branding?.get(TranslationsKeys.pending) ?: view.viewContext.getStringResource(R.string.accessibility_status_pending)?.toString(),
                    )
                    1 -> Triple(
                        prepareTextContent(data),
                        null,
                        branding?.get(TranslationsKeys.delivered) ?: view.viewContext.getStringResource(R.string.accessibility_status_delivered)?.toString(),
                    )
                    -3 -> Triple(
                        prepareTextContent(data),
                        null,
                        branding?.get(TranslationsKeys.deliveryError) ?: view.viewContext.getStringResource(R.string.accessibility_status_delivery_error)?.toString(),
                    )
                    2 -> Triple(
                        prepareTextContent(data),
                        null,
                        branding?.get(TranslationsKeys.sent) ?: view.viewContext.getStringResource(R.string.accessibility_status_sent)?.toString(),
                    )
                    -2 -> Triple(
                        SpannableStringBuilder(view.viewContext.getStringResource(R.string.history_element_recovery_error) ?: "x x\n @"),
                        view.viewContext.getStringResource(R.string.broken_element_status)?.toString(),
                        branding?.get(TranslationsKeys.deliveryError) ?: view.viewContext.getStringResource(R.string.accessibility_status_delivery_error)?.toString(),
                    )
                    else -> Triple(prepareTextContent(data), null, null)
                }
                // Blank text, for example an attachment sent without a caption, hides the text
                // area instead of showing an empty line.
                if (content.isBlank()) {
                    view.hideText()
                } else {
                    // A LocalChatElement is passed as outgoing, and the markdown options receive
                    // the negation of that flag. Each formatter is applied to the same builder in
                    // list order.
                    val formatters = createTextFormatters(data.markdownEnabled, data is LocalChatElement)
                    formatters.forEach { formatter ->
                        formatter.applyFormat(content)
                    }
                    // A tapped link is forwarded to the controller as a user_action event of kind
                    // link_clicked, carrying the value the adapter passes to the callback.
                    view.setText(content) {
                        elementController?.handleEvent(
                            "user_action",
                            IncomingElementEvent(data.chatStatement, "link_clicked", it),
                        )
                    }
                }
                // The raw status code is always passed along, even when the status text is null.
                view.setStatus(
                    data.status(),
                    status,
                )
                // Receives the element, its raw content and the chosen description, so the
                // accessibility text can differ from the formatted text on screen.
                view.setBubbleContentDescription(data, data.content, description, branding)
                // Only the first file in the attachments list is shown. A null or empty list
                // counts the same as no attachment.
                var isAttachment = false
                if (data is AttachmentElementModel) {
                    data.attachments?.also { files ->
                        files.firstOrNull()?.also { attachmentModel ->
                            isAttachment = true
                            updateAttachmentLayout(
                                view,
                                data,
                                attachmentModel,
                                content.isNotBlank(),
                            )
                        }
                    }
                }
                // Hiding the view explicitly keeps a reused adapter from still showing a previous
                // element's attachment.
                if (!isAttachment) {
                    view.hideAttachmentView()
                }
                // Without a controller the comparison with true fails, so the status bar is
                // disabled.
                if (elementController?.isEnabled(
                        "TimestampDisplay",
                        UiConfigurations.FeaturesDefaults.isEnabled("TimestampDisplay"),
                    ) == true
                ) {
                    // A timestamp of -1 means no time is set, but the status bar stays enabled.
                    if (data.timestamp != -1L) {
                        view.setTime(data.timestamp)
                    }
                } else {
                    view.enableStatusbar(false)
                }
            }
        }
        // Returned from both branches of the type check.
        return this
    }

    /**
     * Shows the attachment view for [attachment] and, if the file can be downloaded or opened,
     * attaches a click listener that reports the matching user action.
     *
     * @param adapter The view for the presentation of a single, outgoing or incoming, message
     * @param attachment The file which should get bound, used to update the file status
     */
    private fun updateAttachmentLayout(
        adapter: BubbleContentAdapter,
        data: ContentChatElement,
        attachment: DownloadableFile,
        hasContent: Boolean,
    ) {
        // The returned AttachmentAdapter is configured with the surrounding-content flag and the
        // incoming flag before updateAttachment, so it can size its rendering using both.
        adapter.showAttachmentView(attachment).apply {
            setFurtherContent(hasContent)
            setIncoming(data is IncomingElementModel)
            // The holder's own width and height are the render limits. Before layout these may be
            // 0, and without a content view they are null.
            val holderView = this@BubbleContentHolder.view
            updateAttachment(attachment, holderView?.width, holderView?.height)
            // Only the NONE, DOWNLOADED and ERROR states get a click listener. Any other state
            // adds none.
            when (attachment.status) {
                DownloadStatus.NONE, DownloadStatus.DOWNLOADED, is DownloadStatus.ERROR -> {
                    // The status is read when the click happens, not when the listener is
                    // attached. A file that finished downloading in between therefore sends
                    // attachment_open.
                    setOnClickListener {
                        // The listener removes itself before reporting, so repeated taps send only
                        // one event until the next update attaches a new listener.
                        removeOnClickListener()
                        elementController?.handleEvent(
                            "user_action",
                            IncomingElementEvent(
                                data.chatStatement,
                                if (attachment.status == DownloadStatus.DOWNLOADED) {
                                    "attachment_open"
                                } else {
                                    "attachment_download"
                                },
                                attachment,
                            ),
                        )
                    }
                }
                else -> {
                    // Do nothing
                }
            }
        }
    }

    /**
     * The provider's changes are reverted first, then the adapter is cleared. If the view was
     * never updated, the revert is skipped.
     */
    override fun clear() {
        super.clear()
        contentView?.apply {
            dataType?.also {
                revertChanges(it, this)
            }
            clear()
        }
        // Reset so that a second clear does not revert the same changes again.
        dataType = null
    }

    /**
     * The four outgoing types go to the outgoing provider, and every other type counts as
     * incoming. The element is cast with as?, so the hook receives null when the model does not
     * match the expected side.
     */
    private fun customize(elementType: Int, adapter: BubbleContentAdapter, element: ContentChatElement) {
        with(elementController?.elementUIProvider) {
            when (elementType) {
                OutgoingElement, OutgoingImageAttachmentElement, OutgoingVideoAttachmentElement, OutgoingFileAttachmentElement -> {
                    this?.outgoingUIProvider?.customize?.invoke(
                        adapter,
                        element as? OutgoingElementModel,
                    )
                }
                else -> {
                    this?.incomingUIProvider?.customize?.invoke(
                        adapter,
                        element as? IncomingElementModel,
                    )
                }
            }
        }
    }

    /**
     * Mirrors the branching in customize, so an element is reverted by the same provider that
     * customized it.
     */
    private fun revertChanges(elementType: Int, adapter: BubbleContentAdapter) {
        with(elementController?.elementUIProvider) {
            when (elementType) {
                OutgoingElement, OutgoingImageAttachmentElement, OutgoingVideoAttachmentElement, OutgoingFileAttachmentElement -> {
                    this?.outgoingUIProvider?.revertChanges(adapter)
                }
                else -> {
                    this?.incomingUIProvider?.also {
                        (adapter as? ReadmoreAdapter)?.also { readmoreAdapter ->
                            it.readmoreUIProvider.revertChanges(readmoreAdapter)
                        }
                        // The readmore changes are reverted before the incoming provider's own
                        // changes, and only when the adapter supports readmore.
                        it.revertChanges(adapter)
                    }
                }
            }
        }
    }

    /**
     * Markdown formatting is applied before URL formatting
     */
    private fun createTextFormatters(markdownEnabled: Boolean, isOutgoing: Boolean): List<TextFormatter> {
        // With markdown enabled, a new MarkdownFormatter is built on each call, while the URL
        // formatter is one shared instance.
        return if (markdownEnabled) {
            listOf(MarkdownFormatter(MarkdownFormatterOptions(!isOutgoing)), urlFormatter)
        } else {
            listOf(urlFormatter)
        }
    }

    /**
     * Prepare content and return Spannable
     */
    internal open fun prepareTextContent(data: ContentChatElement): SpannableStringBuilder {
        // Open hook that wraps the raw content in a fresh builder. Subclasses can override it to
        // change the text for every status except -2.
        return SpannableStringBuilder(data.content)
    }

    companion object {

        /**
         * One instance is shared by all holders, so it must not keep per-element state.
         */
        private val urlFormatter = UrlFormatter()
    }
}
