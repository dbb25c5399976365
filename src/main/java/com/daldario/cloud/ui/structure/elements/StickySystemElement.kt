/*
 * Removable system element that also carries the StickyElement marker. Its construction and
 * notification handling are those of RemovableSystemElement.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.SystemUtil

@Deprecated(message = "Will be removed in future release")
class StickySystemElement(removalNotifications: ArrayList<String>, content: String, scope: StatementScope, timestamp: Long = SystemUtil.generateTimestamp()) : RemovableSystemElement(removalNotifications, content, scope, timestamp), StickyElement
