/*
 * Quick-options chat element that holds a nullable option list next to the statement it was built
 * from.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.ChatStatement
import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.integration.bot.models.QuickOption

@Deprecated(message = "Will be removed in future release")
class QuickOptionsElement(
        var options: List<QuickOption>? = null,
        statement: ChatStatement
) : ChatElement(ChatElement.QuickOptionsElement, statement.scope),
        OptionsElementModel {

    /**
     * elemScope reads this field, so reassigning it changes elemScope. The scope given to the
     * superclass stays the one from construction.
     */
    var statementResponse: ChatStatement = statement

    override val elemScope: StatementScope
        get() = statementResponse.scope

    override fun getElemOptions(): List<QuickOption>? {
        return options
    }
}
