package com.daldario.cloud.integration.messenger.attachment

/**
 * Where the upload of an attached file stands.
 */
enum class UploadStatus { NONE, UPLOADING, SUCCESS, FAILURE }
