package com.daldario.cloud.integration.messenger

import android.util.Log
import com.daldario.cloud.integration.core.history.ChatDataRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

private const val TAG = "MessengerChat"

internal suspend fun MessengerChat.produceChatData(chatDataRequest: ChatDataRequest) {

    val request = chatDataRequest

    request.reason.let { reason ->
        val chatState = chatState
        Log.d(TAG, "loadChatData: requesting history load. [reason = $reason]\n>>>>> Fetching history on chatState = $chatState")

        when {
            // For initial or reconnection requests, transit is paused and the conversation cache
            // invalidated before loading, so the latest history is fetched.
            reason.isReasonToFetchLatest() -> {
                pauseMessagesTransit()
                // A postRequestExec set by the caller is kept.
                if (request.postRequestExec == null) {
                    request.postRequestExec = { produceChatDataPostRequest() }
                }

                fetchedChatStart = false

                client.invalidateConversationCache()
            }
        }
    }

    try {

        historyLoad()
        // Reaching the end of the timeout means no response arrived in time.
        delay(chatDataRequestTimeout)
        // Reached only if the coroutine was not cancelled during the delay. Cancellation is the
        // only way to skip this Timeout report.
        onChatDataRequestFailure(ChatDataRequest.RequestStatus.Timeout)
    } catch (ex: Exception) {
        // Cancellation is logged only. Any other exception is reported as Error.
        when (ex) {
            is CancellationException -> Log.i(TAG, "history job got canceled")
            else -> {
                ex.printStackTrace()
                onChatDataRequestFailure(ChatDataRequest.RequestStatus.Error)
            }
        }
    }
}
