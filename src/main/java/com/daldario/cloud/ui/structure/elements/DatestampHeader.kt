/*
 * Date separator element of type DatestampElement built from a timestamp, with empty content and
 * an unknown scope by default; it always reports itself as not removable.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.StatementScope

@Suppress("DEPRECATION")
@Deprecated("Will be removed in future release")
class DatestampHeader(
    timestamp: Long, content: String = "",
    scope: StatementScope = StatementScope.UnknownScope
) :
    ChatElement(DatestampElement, content, scope, timestamp) {
    override val isRemovable: Boolean get() {
        return false
    }
}
