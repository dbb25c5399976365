/*
 * Video variant of the preview attachment. It uses the video icon by default and shows a
 * play-circle icon once a download is complete. It also spins the progress bar while downloading,
 * so a video never shows a determinate bar.
 */
package com.daldario.cloud.ui.views.chatelement

import android.view.View
import com.daldario.cloud.core.utils.getDrawableResource
import com.daldario.cloud.integration.messenger.attachment.DownloadStatus
import com.daldario.cloud.integration.messenger.attachment.DownloadableFile
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.databinding.PreviewAttachmentBinding

@Deprecated(message = "Will be removed in a future release")
internal class VideoAttachmentView(binding: PreviewAttachmentBinding) : PreviewAttachmentView(binding) {

    override val defaultIcon = R.drawable.file_attachment_icon_video

    override fun setStatus(status: DownloadStatus) {
        // The base class runs first. For DOWNLOADED, its fallback branch has already hidden the
        // icon, so this branch must make the icon visible again. The play icon is left untinted.
        super.setStatus(status)
        when (status) {
            is DownloadStatus.DOWNLOADED -> {
                iconImageView.setImageDrawable(
                    getDrawableResource(context, R.drawable.file_attachment_icon_play_circle)
                )
                iconImageView.visibility = View.VISIBLE
                binding.root.background =
                    getDrawableResource(context, android.R.color.transparent)
            }
            else -> {}
        }
    }

    /**
     * This adds DOWNLOADING to the base rule, so a video download shows only an indeterminate
     * spinner.
     */
    override fun shouldProgressBarSpin(attachment: DownloadableFile) =
        attachment.status is DownloadStatus.REFRESHING ||
            attachment.status is DownloadStatus.REFRESHED ||
            (attachment.status is DownloadStatus.DOWNLOADING)
}
