/*
 * Event named "actionRequest" that carries a function to be invoked with an
 * AccountSessionListener.
 */
package com.daldario.cloud.ui.structure

import com.daldario.cloud.core.utils.Event
import com.daldario.cloud.ui.structure.handlers.AccountSessionListener

@Deprecated(message = "Will be removed in future release")
internal class AccountListenerEvent(val listenerInvoke: (AccountSessionListener) -> Unit) : Event("actionRequest")
