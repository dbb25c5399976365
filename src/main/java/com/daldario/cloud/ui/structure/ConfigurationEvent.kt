/*
 * Event named "configurations", bound to a StatementScope, that carries chat settings, an optional
 * UI provider and a callback, all mutable. The callback's UI parameter is non-null even though
 * uiConfiguration defaults to null, so whoever invokes it must supply a provider.
 */
package com.daldario.cloud.ui.structure

import com.daldario.cloud.core.model.StatementScope
import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.integration.core.configuration.ChatSettings
import com.daldario.cloud.ui.structure.configuration.ChatUIProvider

@Deprecated(message = "Will be removed in future release")
internal class ConfigurationEvent(var chatSettings: ChatSettings,
                                  var uiConfiguration: ChatUIProvider? = null, scope: StatementScope,
                                  var callback: (chatSettings: ChatSettings, uiConfiguration: ChatUIProvider) -> Unit) :
        Event("configurations", scope)
