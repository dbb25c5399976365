/*
 * An outgoing statement with empty text that carries a replaceable uploadInfo along with the given
 * statement scope.
 */
package com.daldario.cloud.ui.views.chatelement

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.integration.core.OutgoingStatement
import com.daldario.cloud.integration.utils.FileUploadInfo

@Deprecated(message = "Will be removed in a future release")
internal class UploadChatStatement(uploadInfo: FileUploadInfo, scope: StatementScope) :
    OutgoingStatement("", scope) {

    var uploadInfo = uploadInfo
}
