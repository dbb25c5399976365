package com.daldario.cloud.integration.messenger.carousel

import android.graphics.Bitmap
import com.daldario.cloud.integration.messenger.attachment.DownloadStatus

/**
 * Data class representing a card.
 *
 * @param id The unique id of the card.
 * @param title The title of the card.
 * @param cardDescription The description of the card.
 * @param imageUrl The URL of the card image.
 */
data class Card(
    val id: String,
    val title: String,
    val cardDescription: String,
    val imageUrl: String? = null,
    val image: Bitmap? = null,
    val imageStatus: DownloadStatus = DownloadStatus.NONE,
    val actions: List<CardAction> = emptyList()
)
