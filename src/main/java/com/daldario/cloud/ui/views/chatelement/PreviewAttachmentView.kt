/*
 * Shows a downloadable attachment as a preview image with a status icon and a progress bar, behind
 * the AttachmentAdapter interface. Each updateAttachment call launches a coroutine on the main
 * dispatcher that decodes, rotates and downscales the preview bytes, then sets the status icon and
 * the progress bar. A newer update or a clear cancels the running one through updateJob.
 * setIncoming and setFurtherContent store flags that setBackground combines to pick the preview
 * and root backgrounds. Subclasses change defaultIcon, setStatus and shouldProgressBarSpin to
 * alter the icon and spinner rules.
 */
package com.daldario.cloud.ui.views.chatelement

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.daldario.cloud.core.utils.IOScope
import com.daldario.cloud.core.utils.getDrawableResource
import com.daldario.cloud.integration.messenger.attachment.DownloadStatus
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.databinding.PreviewAttachmentBinding
import com.daldario.cloud.ui.utils.applyTint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Deprecated(message = "Will be removed in a future release")
internal open class PreviewAttachmentView(protected val binding: PreviewAttachmentBinding) :
    AttachmentAdapter {

    protected val context: Context = binding.root.context

    protected val iconImageView: ImageView = binding.icon
    protected val previewImageView: ImageView = binding.previewImageView
    protected val progressBar: ProgressBar = binding.progressBar

    /**
     * Updates are launched here with Dispatchers.Main, so that work does not run on this scope's
     * own dispatcher.
     */
    protected val coroutineScope: CoroutineScope = IOScope()

    // The update being applied; a newer update or clear cancels it, so it can't overwrite them.
    private var updateJob: Job? = null

    init {
        // Clips the preview bitmap to the image view's outline, so a rounded background drawable
        // also rounds the image.
        previewImageView.clipToOutline = true
    }

    // The initial value is only stored; the setter also applies it to the preview image.
    override var uiBackground: Drawable? = binding.contentView.background
        get() = previewImageView.background
        set(value) {
            field = value
            previewImageView.background = value
        }

    protected open val defaultIcon = R.drawable.file_attachment_icon_other

    protected var incoming: Boolean? = null
    protected var hasFurtherContent: Boolean? = null

    override var visibility: Int
        get() = binding.root.visibility
        set(value) {
            binding.root.visibility = value
        }

    override fun setOnClickListener(listener: View.OnClickListener) {
        binding.root.setOnClickListener(listener)
    }

    override fun removeOnClickListener() {
        binding.root.setOnClickListener(null)
    }

    override fun updateAttachment(
        attachment: DownloadableFile,
        maxWidth: Int?,
        maxHeight: Int?
    ) {
        updateJob?.cancel()
        updateJob = coroutineScope.launch(Dispatchers.Main) {
            // setPreview suspends until the bitmap is ready, so the status icon and progress bar
            // are set only after it finishes. A cancelled update therefore changes neither of
            // them.
            setPreview(
                preview = attachment.preview,
                parentWidth = maxWidth,
                parentHeight = maxHeight
            )
            setStatus(attachment.status)
            setDownloadProgress(attachment)
        }
    }

    override fun setProgressBarColor(color: Int?) {
        // Do nothing
    }

    override fun setFileAttachmentTextColor(color: Int?) {
        // Do nothing
    }

    /**
     * Each flag setter calls setBackground, so the backgrounds are picked as soon as both flags
     * allow it, whichever setter runs last.
     */
    override fun setIncoming(incoming: Boolean) {
        this.incoming = incoming
        setBackground()
    }

    override fun setFurtherContent(hasFurtherContent: Boolean) {
        this.hasFurtherContent = hasFurtherContent
        setBackground()
    }

    override fun clear() {
        updateJob?.cancel()
        // Resets the image to the no-preview placeholder and the icon to the NONE state, but
        // leaves the progress bar as it was.
        previewImageView.setImageResource(R.drawable.attachment_background_no_preview)
        setStatus(DownloadStatus.NONE)
    }

    protected open fun setStatus(status: DownloadStatus) {
        // For every status except ERROR, root.background is replaced with transparent, which
        // overwrites the root background that setBackground picked. INVISIBLE hides the icon but
        // keeps its layout space.
        when (status) {
            is DownloadStatus.NONE,
            is DownloadStatus.DOWNLOADING,
            is DownloadStatus.REFRESHING,
            is DownloadStatus.REFRESHED -> {
                iconImageView.setImageDrawable(
                    getDrawableResource(context, defaultIcon)?.applyTint(
                        context,
                        R.color.attachment_preview_icon_downloadable
                    )
                )
                iconImageView.visibility = View.VISIBLE
                binding.root.background =
                    getDrawableResource(context, android.R.color.transparent)
            }
            is DownloadStatus.ERROR -> {
                iconImageView.setImageDrawable(
                    getDrawableResource(context, R.drawable.file_attachment_icon_retry)
                        ?.applyTint(
                            context,
                            R.color.attachment_preview_icon_retry
                        )
                )
                iconImageView.visibility = View.VISIBLE
                // The error frame tints the existing root background rather than replacing it. If
                // that background is null, nothing is tinted.
                binding.root.background?.applyTint(
                    context,
                    R.color.attachment_preview_error_frame
                )
            }
            else -> {
                iconImageView.visibility = View.INVISIBLE
                binding.root.background =
                    getDrawableResource(context, android.R.color.transparent)
            }
        }
    }

    private suspend fun setPreview(
        preview: ByteArray?,
        parentWidth: Int?,
        parentHeight: Int?
    ) {
        // Null or undecodable bytes return early and leave whatever image the view already shows.
        if (preview == null) return
        // Decoding, and the scaling below, run on the caller's dispatcher, which is Main when
        // called from updateAttachment.
        var bitmap = BitmapFactory.decodeByteArray(
            preview, 0, preview.size
        ) ?: return
        // Only the rotation runs on Dispatchers.Default. It receives the decoded bitmap and the
        // raw preview bytes.
        bitmap = withContext(Dispatchers.Default) {
            bitmap.rotatedBitmap(preview)
        }
        // A null or non-positive parent width falls back to the full screen width from the system
        // display metrics.
        val maxWidth = parentWidth?.takeIf { it > 0 } ?: Resources.getSystem().displayMetrics.widthPixels
        // Only bitmaps wider than the limit are scaled, keeping the aspect ratio, and smaller ones
        // are never enlarged. For example, 2000x1500 with maxWidth 1000 gives a ratio of 2.0 and a
        // scaled size of 1000x750.
        if (bitmap.width > maxWidth) {
            val aspectRatio = bitmap.width.toFloat() / maxWidth.toFloat()
            bitmap = Bitmap.createScaledBitmap(
                bitmap,
                maxWidth,
                (bitmap.height / aspectRatio).toInt(),
                false
            )
        }
        withContext(Dispatchers.Main) {
            previewImageView.setImageBitmap(bitmap)
        }
    }

    private fun setDownloadProgress(attachment: DownloadableFile) {
        if (shouldProgressBarBeVisible(attachment)) {
            if (shouldProgressBarSpin(attachment)) {
                progressBar.visibility = View.VISIBLE
                progressBar.isIndeterminate = true
            } else {
                progressBar.visibility = View.VISIBLE
                progressBar.isIndeterminate = false
                // downloadProgress is treated as a fraction of max and truncated. For example,
                // 0.42 with a max of 100 gives 42.
                progressBar.progress =
                    (attachment.downloadProgress * progressBar.max).toInt()
            }
        } else {
            progressBar.visibility = View.GONE
        }
    }

    /**
     * In this class only the refresh states spin, and DOWNLOADING shows a determinate bar.
     * Subclasses may widen this rule.
     */
    protected open fun shouldProgressBarSpin(attachment: DownloadableFile) =
        attachment.status is DownloadStatus.REFRESHING ||
            attachment.status is DownloadStatus.REFRESHED

    /**
     * The bar is shown only for DOWNLOADING, REFRESHING and REFRESHED, and it is GONE for every
     * other status.
     */
    private fun shouldProgressBarBeVisible(attachment: DownloadableFile) =
        attachment.status is DownloadStatus.REFRESHING ||
            attachment.status is DownloadStatus.REFRESHED ||
            (attachment.status is DownloadStatus.DOWNLOADING)

    private fun setBackground() {
        // The first value of the pair is the preview image background and the second is the root
        // background. Further content wins whatever incoming is. Without further content, incoming
        // must be known.
        val pair: Pair<Int, Int>? = when {
            hasFurtherContent == true -> Pair(
                R.drawable.attachment_background_with_text,
                R.drawable.attachment_root_background_with_text
            )
            hasFurtherContent == false && incoming != null -> {
                if (incoming == true) {
                    Pair(
                        R.drawable.attachment_background_wo_text_incoming,
                        R.drawable.incoming_back
                    )
                } else {
                    Pair(
                        R.drawable.attachment_background_wo_text_outgoing,
                        R.drawable.outgoing_back
                    )
                }
            }
            else -> null
        }
        // A null pair, meaning either flag is still unknown, leaves both backgrounds unchanged.
        pair?.let {
            uiBackground = getDrawableResource(context, it.first)
            binding.root.background = getDrawableResource(context, it.second)
        }
    }
}
