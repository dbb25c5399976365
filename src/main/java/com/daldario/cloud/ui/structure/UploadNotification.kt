/*
 * Open base for notifications about a single file upload, where each subclass picks the
 * notification name and all of them share the FileUploadInfo field.
 */
package com.daldario.cloud.ui.structure

import com.daldario.cloud.core.utils.Notification
import com.daldario.cloud.integration.utils.FileUploadInfo

@Deprecated(message = "Will be removed in future release")
internal open class UploadNotification(name: String, val uploadInfo: FileUploadInfo) : Notification(name)
