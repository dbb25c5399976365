/*
 * Only holds a nested factory; its create may return null, which offers no send component for that
 * context.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import com.daldario.cloud.ui.components.InputControllersHandler

/**
 * Makes the send component of the chat input.
 */
class SendCmpUIProvider {
    interface SendCmpUIProviderFactory {
        fun create(context: Context): InputControllersHandler?
    }
}
