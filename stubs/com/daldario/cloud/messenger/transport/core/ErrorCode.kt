// Stand-in for the transport library's error codes (the maker's library is not available). The
// numbers are this replacement's own; the upload codes form one range, FileTypeInvalid first and
// FileNameTooLong last.
package com.daldario.cloud.messenger.transport.core

sealed class ErrorCode(val code: Int) {
    object WebsocketError : ErrorCode(1001)
    object FileTypeInvalid : ErrorCode(4001)
    object FileSizeInvalid : ErrorCode(4002)
    object FileNameTooLong : ErrorCode(4003)
    object SessionHasExpired : ErrorCode(4006)
    object SessionNotFound : ErrorCode(4007)
    object AttachmentNotFound : ErrorCode(4008)
    object MessageTooLong : ErrorCode(4011)
    object CustomAttributeSizeTooLarge : ErrorCode(4013)
    object MissingParameter : ErrorCode(4020)
    object FeatureUnavailable : ErrorCode(4030)
    object UnexpectedError : ErrorCode(5000)
    object HistoryFetchFailure : ErrorCode(6001)
    object AuthFailed : ErrorCode(6002)
    object AuthLogoutFailed : ErrorCode(6003)
    object RefreshAuthTokenFailure : ErrorCode(6004)

    /** A server answer with a code this client has no name for, such as 400. */
    class ClientResponseError(code: Int) : ErrorCode(code)

    override fun toString(): String = "${this::class.simpleName}($code)"

    companion object {
        private val known by lazy {
            listOf(
                WebsocketError, FileTypeInvalid, FileSizeInvalid, FileNameTooLong, SessionHasExpired,
                SessionNotFound, AttachmentNotFound, MessageTooLong, CustomAttributeSizeTooLarge, MissingParameter,
                FeatureUnavailable, UnexpectedError, HistoryFetchFailure, AuthFailed, AuthLogoutFailed,
                RefreshAuthTokenFailure,
            )
        }

        fun fromCode(code: Int): ErrorCode = known.firstOrNull { it.code == code } ?: ClientResponseError(code)
    }
}
