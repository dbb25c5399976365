package com.daldario.cloud.ui.views.chatelement

import android.view.View
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.ui.views.adapters.BasicUIAdapter

/**
 * This can be implemented by AttachmentView to handle [DownloadableFile] objects.
 *
 * **Note:** This interface will be removed in a future release.
 */
@Deprecated("Will be removed in a future release")
interface AttachmentAdapter : BasicUIAdapter {
    /**
     * Visibility of the attachment view
     */
    var visibility: Int

    /**
     * Update the attachment view with a [DownloadableFile]. If a maximum size is given, it's suggested to
     * limit the amount of pixels that should get rendered.
     *
     * @param attachment The file that should be updated (it will get updated if a file is downloaded)
     * @param maxWidth The maximum width for rendering.
     * @param maxHeight The maximum height for rendering.
     */
    fun updateAttachment(
        attachment: DownloadableFile,
        maxWidth: Int?,
        maxHeight: Int?,
    )

    /**
     * Clear the rendered view (for example to optimize later usage in a ListView)
     */
    fun clear()

    /**
     * Defines if the view is associated with an inbound (agent) or outbound (client) message. This information can be used to decide whether to use panel, message or any other view content
     */
    fun setIncoming(incoming: Boolean)

    /**
     * Attach the listener that should get triggered when clicking the view
     */
    fun setOnClickListener(listener: View.OnClickListener)

    /**
     * Detach the view click listener (for example to optimize view usage or deactivate clicking if not supported anymore)
     */
    fun removeOnClickListener()

    /**
     * Defines if there is some more content (text) around the attachment view. This information can be
     * used to determine if it's possible to use the full size when rendering the image / file preview
     */
    fun setFurtherContent(hasFurtherContent: Boolean)

    /**
     * Defines the text color (to match the displayed content). If null the default primary color should get used
     */
    fun setFileAttachmentTextColor(color: Int?)

    /**
     * Defines the progress bar color in case that the attachment binding takes a moment and should
     * display some loading information.
     */
    fun setProgressBarColor(color: Int?)
}
