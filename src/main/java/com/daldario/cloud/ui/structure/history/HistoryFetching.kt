package com.daldario.cloud.ui.structure.history

/**
 * <code> @FetchDirection</code> - Direction of fetching of History
 */

@Deprecated(message = "Will be removed in future release")
object HistoryFetching {

    @Retention(AnnotationRetention.SOURCE)
    annotation class FetchDirection

    /**
     * Older is negative and Newer positive, so the sign gives the direction.
     */
    const val Older = -1
    const val Newer = 1
}
