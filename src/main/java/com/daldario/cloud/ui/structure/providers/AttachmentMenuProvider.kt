package com.daldario.cloud.ui.structure.providers

import android.util.Log
import androidx.appcompat.app.AppCompatDialogFragment
import com.daldario.cloud.ui.fragments.MenuBottomSheetFragment

/**
 * Creates a custom attachment menu fragment. Allows user to create attachment menu with only required items.
 *
 * Usage example:
 * ```kotlin
 *  // Show the menu
 *  AttachmentMenuProvider().provideMenu(onSelect = {
 *      // handle menu click here
 *  }).show(supportFragmentManager, "custom_attachment_menu")
 *
 * ```
 */
@Deprecated(message = "Will be removed in a future release")
class AttachmentMenuProvider(private val translationProvider: TranslationProvider = DefaultTranslationProvider()) {

    /**
     * Creates instance of [AppCompatDialogFragment] that represents the Attachment Menu.
     *
     * @param showAttachFile Specify whenever menu should show "Files" entry.
     * @param showAttachMedia Specify whenever menu should show "Gallery" entry.
     * @param showAttachPhoto Specify whenever a menu should show "Take a Photo" entry.
     * @param showAttachVideo Specify whenever a menu should show "Take a Video" entry.
     * @param onSelect Callback is executed whenever attachment type is clicked.
     * @return Instance of [AppCompatDialogFragment]
     */
    fun provideMenu(
        showAttachFile: Boolean = false,
        showAttachMedia: Boolean = false,
        showAttachPhoto: Boolean = false,
        showAttachVideo: Boolean = false,
        onSelect: (AttachmentMenuItemType) -> Unit
    ): AppCompatDialogFragment {
        // Labels come from translationProvider; with the default provider each label is the
        // translation key name and the fallback string resource is ignored.
        val menuBuilder = MenuBottomSheetFragment.Builder()
        // mutableSetOf keeps insertion order, so the menu always lists Photo, Video, Media, File,
        // whatever the argument order; with every flag false the menu is built empty.
        val toAdd = mutableSetOf<AttachmentMenuItemType>().apply {
            // iterate over parameter list and add only menu items specified with this boolean parameters
            // add data to set in the desired order
            mapOf(
                AttachmentMenuItemType.PHOTO to showAttachPhoto,
                AttachmentMenuItemType.VIDEO to showAttachVideo,
                AttachmentMenuItemType.MEDIA to showAttachMedia,
                AttachmentMenuItemType.FILE to showAttachFile
            )
                .forEach { (item, add) ->
                    if (add) add(item)
                }
        }
        // add items to the menu builder
        toAdd.forEach { attachmentType ->
            menuBuilder.addItem(
                attachmentType.id,
                translationProvider.translate(attachmentType.translationKey, attachmentType.fallbackStringRes),
                attachmentType.iconRes) {
                Log.d("AttachmentMenuProvider", "Clicked ${attachmentType.id}")
                // Each click hands back the type captured for that item.
                onSelect.invoke(attachmentType)
            }
        }

        // The fragment is returned unshown; the caller must show it.
        return menuBuilder.build()
    }

}
