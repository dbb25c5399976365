/*
 * Read-only element models: a common base plus sub-interfaces by origin and purpose, through which
 * views read an element.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.integration.bot.models.QuickOption

/**
 * What a view shows of an element: its time, text, scope and element type.
 */
interface ElementModel {
    val elemTimestamp: Long
    val elemContent: String
    val elemScope: StatementScope
    val elemType: Int
}

/** An element from the agent; [elemPersistentOptions] are the options shown in its bubble. */
interface IncomingElementModel : ElementModel {
    /**
     * Both default to null, so implementers override only the values they have.
     */
    val elemPersistentOptions: List<QuickOption>? get() = null
    val elemArticleId: String? get() = null
}

/** An element from the user. */
interface OutgoingElementModel : ElementModel

/** A message of the system. */
interface SystemMessageElementModel : ElementModel

/** An element that offers quick options. */
interface OptionsElementModel : ElementModel {
    /**
     * A function rather than a property, and nullable, so an element may offer no options.
     */
    fun getElemOptions(): List<QuickOption>?
}
