/*
 * Tracks one queued outgoing statement through its send status. A timeout hands the message back
 * for resending, and a failure path records why it failed. Callers set onCountDown and onFailure;
 * both start as no-ops.
 */
package com.daldario.cloud.integration.messenger

import com.daldario.cloud.core.model.ChatStatement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A queued outgoing statement. Its id follows the statement's sId, which the transport's id
 * replaces once sending starts. Status: 99 idle (awaiting send), -1 sending, 1 sent, -3 failed.
 */
internal class OutgoingMessage(val message: ChatStatement) {

    val id: String get() = message.sId

    var status: Int = 99

    var failure: Failure? = null
        private set

    var onCountDown: (OutgoingMessage) -> Unit = {}
    var onFailure: (OutgoingMessage) -> Unit = {}

    private var countDownJob: Job? = null

    /**
     * When no answer came within timeoutMs, the message is marked idle again and handed to
     * onCountDown to be sent once more.
     */
    fun countDown(scope: CoroutineScope, timeoutMs: Long) {
        // Only one timer runs per message, because starting a new one drops any pending one.
        cancelCountDown()
        countDownJob = scope.launch {
            delay(timeoutMs)
            // Cleared before the callback so that the field shows no timer pending once it has
            // fired.
            countDownJob = null
            status = 99
            onCountDown(this@OutgoingMessage)
        }
    }

    fun cancelCountDown() {
        countDownJob?.cancel()
        countDownJob = null
    }

    fun failMessage(reason: Failure) {
        // Stopping the timer first keeps a pending timeout from setting the status back to 99
        // after the failure.
        cancelCountDown()
        status = -3
        failure = reason
        onFailure(this)
    }

    enum class Failure { SendFailure, MessageInvalid, Unknown }

    companion object {
        val sendFailure = Failure.SendFailure
        val messageInvalid = Failure.MessageInvalid
        val unknown = Failure.Unknown
    }
}
