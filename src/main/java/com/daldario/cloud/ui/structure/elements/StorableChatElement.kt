/*
 * A read-only view of an element for storage, where isStorageReady lets an element opt out.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.StatementScope

/**
 * An element the host may store: its type, time, scope, delivery status, id and text.
 */
interface StorableChatElement {
    val type: Int
    val timestamp: Long
    val scope: StatementScope
    val status: Int
    /**
     * Nullable, so storage code must handle elements without an id.
     */
    val id: String?
    val text: String

    /** Whether the element is complete enough to be stored; removable system messages never are. */
    fun isStorageReady(): Boolean = true
}
