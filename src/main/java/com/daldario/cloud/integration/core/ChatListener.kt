/*
 * The set of callbacks that a chat engine reports to. Every method has an empty default, so a
 * listener overrides only the events it needs.
 */
package com.daldario.cloud.integration.core

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.utils.NRError
import com.daldario.cloud.integration.core.configuration.ChatSettings

/**
 * Receives what a chat engine reports. Status values: -1 sending, 1 sent, -3 failed.
 */
interface ChatListener {
    fun onError(error: NRError) {}
    fun onConfiguration(settings: ChatSettings) {}
    fun stateChanged(previousState: String, currentState: String, data: Any?) {}
    fun messageStatusChanged(statement: ChatStatement, status: Int) {}
    fun messageArrived(statement: ChatStatement) {}
    /**
     * The batch overload is chosen by argument type, so a listener that wants batches must
     * override this one separately.
     */
    fun messageArrived(statements: List<ChatStatement>) {}
    fun messageChanged(messageId: String, chatStatement: ChatStatement?) {}
    fun showTypingIndicator() {}
    fun hideTypingIndicator() {}
    /**
     * An added attachment comes with raw bytes, while a refreshed or uploaded one comes with a URL
     * instead.
     */
    fun onAttachmentAdded(id: String, fileName: String?, fileData: ByteArray?) {}
    fun onAttachmentRefreshed(attachmentId: String, fileName: String?, attachmentUrl: String?) {}
    fun onAttachmentUploaded(attachmentId: String, fileName: String?, attachmentUrl: String?) {}
}
