/*
 * Keeps outgoing messages in a FIFO queue built on ConcurrentLinkedQueue. When the head has status
 * 99 the queue hands it to onMessageReady, and countDown starts the head's countdown. addMessage
 * wires each message's callbacks to the queue's handlers. poll removes the head and then calls
 * notifyNext, which offers the next head. pause cancels the countdown jobs and sets self to null,
 * and resume restores self.
 */
package com.daldario.cloud.integration.messenger

import android.util.Log
import com.daldario.cloud.integration.core.MessageStorageController
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren

/**
 * Queue of outgoing messages whose head is counting down to its ready to be sent state.
 * Messages are processed one after the other in FIFO manner.
 */
@Deprecated("Will be removed in a future release")
internal class MessagesQueue(var messagesExpirationTime: Long = 20000L)
    : ConcurrentLinkedQueue<OutgoingMessage>(), MessageStorageController<OutgoingMessage> {

    private val queueTag = "MessagesQueue"
    private val queueScope = CoroutineScope(Job() + Dispatchers.IO)
    private val sync = Object()
    /**
     * While self is null, peek(status), poll(status) and countDown all return null, and notifyNext
     * finds no head to offer.
     */
    private var self: MessagesQueue? = this

    var onMessageReady: ((OutgoingMessage) -> Unit) = {}
    var onMessageFailure: ((OutgoingMessage) -> Unit) = {}

    /**
     * @param status the [OutgoingMessage.status] the head of the queue is expected to have
     */
    fun peek(status: Int): OutgoingMessage? = self?.peek()?.takeIf { it.status == status }

    fun addMessage(message: OutgoingMessage) {

        synchronized(sync) {

            Log.d(queueTag, "addMessage: adding message to queue, ${message.id}")
            // The current handler is captured at the time the message is added, so clearing
            // onMessageReady later in destruct does not reach messages already queued.
            message.onCountDown = onMessageReady

            message.onFailure = { msg: OutgoingMessage ->

                Log.i(queueTag, "onFailure: Message failed due to ${msg.failure}: ${msg.id}")

                onMessageFailure(msg)
            }

            add(message)

            Log.v(queueTag, "in queue: ${map { it.id }.joinToString()}")

            notifyNext()
        }
    }

    @Suppress("ReturnCount")
    fun poll(status: Int, id: String? = null): OutgoingMessage? {

        // When an id is given, the head is removed only if its id matches; a mismatch leaves the
        // queue as it is and returns null.
        peek(status)?.let { message ->

            if (id != null && id != message.id) {
                return null
            }

            synchronized(sync) {

                return super.poll()?.apply {
                    cancelCountDown()
                    this@MessagesQueue.notifyNext()
                }
            }
        }
        return null
    }

    fun countDown(status: Int): OutgoingMessage? {

        peek(status)?.let { message ->

            message.countDown(this.queueScope, this.messagesExpirationTime)
            return message
        }
        return null
    }

    // Drops processed messages from the head and returns the head if it is idle.
    @Synchronized
    private fun nextIdle(): OutgoingMessage? {

        // Heads with status -3 are dropped one after another. For example, a queue with statuses
        // [-3, -3, 99] is left as [99] and that head is returned.
        while (peek(-3) != null) {
            poll()
        }
        return peek(99)
    }

    private fun notifyNext() {

        nextIdle()?.let { message ->

            synchronized(sync) {

                Log.v(queueTag, "notifyNext: got ready message for handling. ${message.id}")

                // nextIdle runs outside this lock, so another thread may have handed it on since.
                if (message.status == 99) onMessageReady(message)
            }
        }
    }

    override val count: Int
        get() = super.size

    override val size: Int
        get() = super.size

    override fun pause() {

        Log.d(queueTag, "pause: canceling running jobs under queueScope")
        // cancelChildren stops the running countdowns but leaves queueScope's own Job alive, so
        // later countDown calls can still launch.
        queueScope.coroutineContext.cancelChildren(CancellationException("paused"))

        self = null
    }

    override fun resume() {

        self = this

        Log.d(queueTag, "resume: if head pending starts countdown otherwise notifyNext")
        // If the head has status -1 its countdown restarts; otherwise the next head with status 99
        // is offered to onMessageReady.
        countDown(-1)?.let {
            // do nothing
        } ?: run {
            notifyNext()
        }
    }

    override fun destruct() {

        pause()

        onMessageFailure = {}
        onMessageReady = {}

        this.clear()
    }
}
