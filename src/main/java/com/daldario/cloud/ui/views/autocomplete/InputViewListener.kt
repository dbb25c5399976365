/*
 * Declares the callbacks through which the chat input reports uploads, sends, and the start, end
 * and change of input along with its InputMethod.
 */
package com.daldario.cloud.ui.views.autocomplete

import com.daldario.cloud.integration.bot.models.InputMethod

/**
 * Told of the user's actions in the chat input.
 */
interface InputViewListener {
    fun uploadTriggered()
    fun uploadCanceled()
    fun sendTriggered(text: String)
    fun inputStarted(method: InputMethod)
    fun inputEnded()
    fun inputSourceChanged(method: InputMethod)
}
