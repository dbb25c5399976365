package com.daldario.cloud.ui.services

import androidx.fragment.app.DialogFragment
import com.daldario.cloud.integration.messenger.FileAttachmentSettings
import com.daldario.cloud.ui.structure.handlers.ChatDelegate
import com.daldario.cloud.ui.structure.providers.AttachmentMenuItemType
import com.daldario.cloud.ui.structure.providers.AttachmentMenuProvider
import com.daldario.cloud.ui.structure.providers.DefaultTranslationProvider
import com.daldario.cloud.ui.structure.providers.TranslationProvider

/**
 * An implementation of the [AttachmentSelector] interface for selecting attachments.
 *
 * This class is responsible for displaying a menu of attachment options to the user
 * based on the provided [FileAttachmentSettings]. It manages the visibility
 * of each option based on what is enabled in `FileAttachmentSettings`.
 */
internal class AttachmentSelectorService(
    private val translationProvider: TranslationProvider = DefaultTranslationProvider(),
    private val attachmentMenuProvider: AttachmentMenuProvider = AttachmentMenuProvider(
        translationProvider
    ),
    private val chatDelegateProvider: () -> ChatDelegate? = { null },
    private val hasCameraAvailable: Boolean = false,
    private val cameraDefaultImageMimeType: String = DefaultCameraFileSaver.CAMERA_IMAGE_CONFIG.mimeType,
    private val cameraDefaultVideoMimeType: String = DefaultCameraFileSaver.CAMERA_VIDEO_CONFIG.mimeType
) : AttachmentSelector {

    /**
     * A private data class to represent and manage the availability of different attachment types.
     */
    private data class AttachmentOptions(
        val settings: FileAttachmentSettings,
        val showAttachFile: Boolean,
        val showAttachPhoto: Boolean,
        val showAttachVideo: Boolean,
        val showAttachMedia: Boolean
    ) {

        // Compute the number of enabled options once, upon creation.
        val enabledOptionsCount = listOf(
            showAttachPhoto,
            showAttachVideo,
            showAttachMedia,
            showAttachFile
        ).count { it }

        // Checks if any options are available.
        fun hasAnyOption(): Boolean = enabledOptionsCount > 0
    }

    /**
     * Handles a request to show the attachment selection UI by delegating
     * the action to the fragment that contains an implementation of the [ChatDelegate].
     *
     * This method determines which types of attachment options (file, photo, video, or media)
     * should be displayed based on the provided [FileAttachmentSettings]. These options form
     * the items of the attachment menu list, such as "Photo", "Video", "Media", and "File".
     *
     * If only one option is available, that action is triggered immediately. If multiple
     * options are available, a selection menu is built and handed to the fragment's
     * [ChatDelegate] to display it to the user.
     *
     * @param settings The [FileAttachmentSettings] containing the enabled file types.
     */
    override fun handleAttachmentSelectionRequest(settings: FileAttachmentSettings) {
        // Photo and video capture need both a camera and the camera's default MIME type in the
        // allowed list. With a camera but allowed image types that exclude that default, Photo
        // stays hidden while Media may still show.
        val options = createAttachmentOptions(settings)

        // With no enabled option, nothing is shown and the delegate is never called.
        if (!options.hasAnyOption()) return

        // If there is only one option, we can directly call the appropriate method.
        if (options.enabledOptionsCount == 1) {
            handleSingleAttachmentOption(options)
            return
        }

        // If there are multiple options, show the selection menu.
        showAttachmentSelectionDialog(options)
    }

    /**
     * Creates an immutable [AttachmentOptions] object containing the visibility
     * states for all attachment menu options based on the given [FileAttachmentSettings].
     */
    private fun createAttachmentOptions(settings: FileAttachmentSettings) =
        AttachmentOptions(
            settings = settings,
            showAttachFile = settings.hasCommonFileType(),
            showAttachPhoto = settings.imageFileTypes.contains(cameraDefaultImageMimeType) && hasCameraAvailable,
            showAttachVideo = settings.videoFileTypes.contains(cameraDefaultVideoMimeType) && hasCameraAvailable,
            showAttachMedia = settings.run { hasImageFileType() || hasVideoFileType() }
        )

    /**
     * Executes the appropriate action for a single, enabled attachment option.
     */
    private fun handleSingleAttachmentOption(options: AttachmentOptions) {
        // Exactly one flag is true when this runs, so exactly one branch fires and the order of
        // the checks does not change the result.
        when {
            options.showAttachMedia -> delegatePickMedia(
                options.settings.imageFileTypes,
                options.settings.videoFileTypes
            )

            options.showAttachFile -> delegatePickDocument(options.settings.commonFileTypes)
            // Capture passes the whole allowed image list, not only the camera default type.
            options.showAttachPhoto -> delegateCaptureImage(options.settings.imageFileTypes)
            options.showAttachVideo -> delegateCaptureVideo(options.settings.videoFileTypes)
        }
    }

    /**
     * Builds and displays a dialog for the user to choose from multiple enabled attachment options.
     */
    private fun showAttachmentSelectionDialog(options: AttachmentOptions) {
        // The click handler keeps these settings, so a selection acts on the settings that existed
        // when the menu was built.
        val menuService = attachmentMenuProvider.provideMenu(
            showAttachFile = options.showAttachFile,
            showAttachMedia = options.showAttachMedia,
            showAttachPhoto = options.showAttachPhoto,
            showAttachVideo = options.showAttachVideo,
            onSelect = { attachmentType ->
                handleAttachmentTypeSelection(attachmentType, options.settings)
            }
        )
        // With no ChatDelegate, the menu is built but never shown.
        delegateShowDialog(menuService)
    }

    /**
     * Handles clicks from the attachment selection menu by delegating the
     * appropriate action to the fragment or activity hosting the chat.
     *
     * @param attachmentMenuItemType The type of attachment menu item selected, e.g.,
     * [AttachmentMenuItemType.PHOTO].
     * @param settings The [FileAttachmentSettings] containing the enabled file types.
     */
    private fun handleAttachmentTypeSelection(
        attachmentMenuItemType: AttachmentMenuItemType,
        settings: FileAttachmentSettings
    ) {
        // Each menu item maps to the same delegate call the single-option path makes, so both
        // routes pick or capture with identical type lists.
        when (attachmentMenuItemType) {
            AttachmentMenuItemType.PHOTO -> delegateCaptureImage(
                settings.imageFileTypes
            )

            AttachmentMenuItemType.VIDEO -> delegateCaptureVideo(
                settings.videoFileTypes
            )

            AttachmentMenuItemType.MEDIA -> delegatePickMedia(
                settings.imageFileTypes,
                settings.videoFileTypes
            )

            AttachmentMenuItemType.FILE -> delegatePickDocument(
                settings.commonFileTypes
            )
        }
    }

    // --- Helper methods for delegating to the ChatDelegate ---

    private fun delegateShowDialog(dialog: DialogFragment) {
        // The delegate is resolved on every call. A null delegate makes each of these helpers do
        // nothing.
        chatDelegateProvider()?.showDialog(dialog)
    }

    private fun delegatePickDocument(fileTypes: Collection<String>) {
        // The delegate takes arrays, and an empty collection becomes an empty array rather than
        // being skipped.
        chatDelegateProvider()?.pickDocument(fileTypes.toTypedArray())
    }

    private fun delegatePickMedia(imageTypes: Collection<String>, videoTypes: Collection<String>) {
        chatDelegateProvider()?.pickMedia(
            imageTypes = imageTypes.toTypedArray(),
            videoTypes = videoTypes.toTypedArray()
        )
    }

    private fun delegateCaptureImage(imageTypes: Collection<String>) {
        chatDelegateProvider()?.captureImageByCamera(imageTypes.toTypedArray())
    }

    private fun delegateCaptureVideo(videoTypes: Collection<String>) {
        chatDelegateProvider()?.captureVideoByCamera(videoTypes.toTypedArray())
    }
}
