/*
 * Ties each attachment menu entry to its resources in one place; fallbackStringRes is a string
 * resource id, which fits TranslationProvider's Int fallback.
 */
package com.daldario.cloud.ui.structure.providers

import com.daldario.cloud.integration.messenger.translations.TranslationsKeys
import com.daldario.cloud.ui.R

/**
 * The entries of the attachment menu: the view id of each, the key of its label, the label used
 * without a translation, and its icon.
 */
enum class AttachmentMenuItemType(val id: Int, val translationKey: TranslationsKeys, val fallbackStringRes: Int, val iconRes: Int) {
    /**
     * The declaration order is the order of entries.
     */
    PHOTO(R.id.attach_photo, TranslationsKeys.attachPhoto, R.string.attach_photo, R.drawable.file_selector_icon_photo),
    VIDEO(R.id.attach_video, TranslationsKeys.attachVideo, R.string.attach_video, R.drawable.file_selector_icon_video),
    MEDIA(R.id.attach_media, TranslationsKeys.attachMedia, R.string.attach_media, R.drawable.file_selector_icon_media),
    /**
     * Adding an entry needs a matching view id, translation key, string resource and drawable.
     */
    FILE(R.id.attach_file, TranslationsKeys.attachFile, R.string.attach_file, R.drawable.file_selector_icon_file)
}
