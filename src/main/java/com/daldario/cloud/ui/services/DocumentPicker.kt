/*
 * Declares one call that opens document picking, limited to the given MIME types.
 */
package com.daldario.cloud.ui.services

/**
 * Lets the user pick a document of one of the given MIME types.
 */
internal interface DocumentPicker {
    fun pickDocument(fileTypes: Array<String>)
}
