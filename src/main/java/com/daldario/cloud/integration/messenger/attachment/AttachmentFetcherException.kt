package com.daldario.cloud.integration.messenger.attachment

/**
 * Ends a download whose error status was already reported.
 */
class AttachmentFetcherException : Exception()
