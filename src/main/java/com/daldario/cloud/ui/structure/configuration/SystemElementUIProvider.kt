/*
 * Creates system-message rows from one shared config template and gives each new view its own
 * copy.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.viewholder.DividedSystemMessageViewHolder
import com.daldario.cloud.ui.viewholder.base.ChatElementViewHolder
import com.daldario.cloud.ui.viewholder.controllers.UIElementController
import com.daldario.cloud.ui.views.DividedSystemMessageView

/**
 * Gives the view holders of system messages (plain and removable); each view gets a clone of
 * [systemMessageConfig].
 */
class SystemElementUIProvider(context: Context) {
    /**
     * A shared template: views created after a change get the change, while views already built
     * keep their clone.
     */
    val systemMessageConfig = SystemMessageConfig().apply {
        // Starts with the system_back drawable as its background.
        uiBackground = context.getDrawable(R.drawable.system_back)
    }

    /**
     * type is never read, so every request gets the same divided system-message holder.
     */
    fun internal_getSystemViewHolder(context: Context, type: Int, controller: UIElementController): ChatElementViewHolder =
        DividedSystemMessageViewHolder(DividedSystemMessageView(context).apply {
            // Cloning gives each view its own config, so one view can change its copy without
            // touching the template or other views.
            uiConfig = systemMessageConfig.clone() as SystemMessageConfig
        }, controller)
}
