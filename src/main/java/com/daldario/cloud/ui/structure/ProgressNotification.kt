/*
 * UploadNotification named "upload_progress" that adds an integer progress value to the
 * FileUploadInfo it carries.
 */
package com.daldario.cloud.ui.structure

import com.daldario.cloud.integration.utils.FileUploadInfo

@Deprecated(message = "Will be removed in future release")
internal class ProgressNotification(uploadInfo: FileUploadInfo, val progress: Int) : UploadNotification("upload_progress", uploadInfo)
