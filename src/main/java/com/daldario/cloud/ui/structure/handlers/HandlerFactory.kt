/*
 * Called with a context and an account; returning null leaves that account without a handler from
 * this factory.
 */
package com.daldario.cloud.ui.structure.handlers

import android.content.Context
import com.daldario.cloud.integration.core.AccountInfo

/**
 * Makes the chat handler for an account, or null when it serves no such account.
 */
interface HandlerFactory {
    fun getHandler(context: Context, account: AccountInfo): ChatHandler?
}
