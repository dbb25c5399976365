/*
 * Incoming chat element in the NanoBot scope that reads and writes its article id, statement text
 * and option lists through the underlying chat statement, but only when that statement is a
 * StatementResponse. Every accessor repeats that cast on each access. Without a StatementResponse,
 * getters fall back to an empty string, null or a default options handler, and setters change
 * nothing.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.integration.bot.models.QuickOption
import com.daldario.cloud.integration.bot.models.ResponseOptionsHandler
import com.daldario.cloud.integration.bot.models.StatementResponse

@Deprecated(message = "Will be removed in future release")
open class OptionsChatElement(type: Int = IncomingElement) : IncomingChatElement(type, StatementScope.NanoBotScope),
        IncomingElementModel {

    /**
     * Null whenever the element's statement is not a StatementResponse. Every property and method
     * below depends on this cast.
     */
    protected val statementResponse:StatementResponse?
        get() = chatStatement as? StatementResponse


    /**
     * Reads an empty string when there is no StatementResponse, and assignments are then dropped.
     */
    var articleId: String
        get() = statementResponse?.articleId ?: ""
        set(value) {
            statementResponse?.articleId = value
        }

    /**
     * With no StatementResponse, each read builds a new default ResponseOptionsHandler and the
     * setter does nothing, so the option lists and checks below then come from a fresh handler
     * each time.
     */
    private var optionsHandler: ResponseOptionsHandler
        get() = statementResponse?.optionsHandler ?: ResponseOptionsHandler()
        set(value) {
            statementResponse?.optionsHandler = value
        }

    var statement: String?
        get() = statementResponse?.statement
        set(statement) {
            statementResponse?.statement = statement
        }

    override val elemType: Int
        get() = type

    override val elemPersistentOptions: MutableList<QuickOption>
        get() = persistentOptions

    override val elemArticleId: String
        get() = articleId

    val persistentOptions: MutableList<QuickOption>
        get() = optionsHandler.persistentOptions

    val quickOptions: MutableList<QuickOption>
        get() = optionsHandler.quickOptions

    fun hasPersistentOptions(): Boolean {
        return optionsHandler.hasPersistentOptions()
    }

    fun hasInlineOptions(): Boolean {
        return optionsHandler.hasInlineOptions()
    }

    fun clearQuickOptions() {
        optionsHandler.withQuickOptions(null)
    }
}
