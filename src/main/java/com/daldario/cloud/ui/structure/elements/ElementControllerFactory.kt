/*
 * A one-method factory that maps a statement scope to the controller used by that scope's view
 * holders.
 */
package com.daldario.cloud.ui.structure.elements

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.ui.viewholder.controllers.UIElementController

/**
 * Gives the view holders of a scope the controller they read their settings from and send their
 * events to.
 */
interface ElementControllerFactory {
    fun produceController(scope: StatementScope): UIElementController
}
