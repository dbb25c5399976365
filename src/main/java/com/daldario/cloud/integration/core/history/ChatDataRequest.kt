/*
 * Tracks a single history request through its lifecycle, from creation to its final status.
 */
package com.daldario.cloud.integration.core.history

/**
 * One history request: why it was made, how it went, its response and what runs after it.
 */
class ChatDataRequest(val reason: RequestReason) {
    /**
     * Every request starts as CanLoad; a producer then moves it to Success or to one of the
     * canceled or failure values.
     */
    var requestStatus: RequestStatus = RequestStatus.CanLoad
    var postRequestExec: (() -> Unit)? = null
    var response: ChatDataResponse? = null

    enum class RequestReason { InitialRequest, ReconnectionRequest, UserRequest }

    enum class RequestStatus {
        CanLoad, CanceledRedundant, CanceledBusy, CanceledInactive, Success, HistoryFetchFailure, Timeout, Error
    }

    override fun toString(): String = "ChatDataRequest[reason: $reason, status: $requestStatus]"
}
