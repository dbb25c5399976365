/*
 * Builds view holders for divided system messages. One SystemMessageConfig, with its background,
 * text style and centered alignment, is prepared at construction. Each holder request clones that
 * config and hands the copy to overrideFactory. The default create then produces a
 * DividedSystemMessageView carrying the copy.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import android.view.Gravity

import androidx.core.content.ContextCompat

import com.daldario.cloud.core.utils.dp
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.viewholder.DividedSystemMessageViewHolder
import com.daldario.cloud.ui.viewholder.base.ChatElementViewHolder
import com.daldario.cloud.ui.viewholder.controllers.UIElementController
import com.daldario.cloud.ui.views.DividedSystemMessageView

@Deprecated("Will be removed in future release")
class DividedSystemElementUIProvider(context: Context)
    : UIProvider<DividedSystemElementUIProvider.SystemFactory, SystemMessageAdapter, Unit>() {

    val systemMessageConfig =
        SystemMessageConfig().apply {
            // mutate() keeps later changes to this background from spreading to other drawables
            // loaded from the same resource.
            uiBackground = ContextCompat.getDrawable(context, R.drawable.system_back)?.mutate()
            styleConfig = StyleConfig(
                context.resources.getDimensionPixelSize(R.dimen.system_message_text_size).dp,
                ContextCompat.getColor(context, R.color.colorTextLight)
            )
            alignment = Gravity.CENTER_HORIZONTAL
        }

    override var overrideFactory: SystemFactory = SystemFactory.Defaults()

    fun internal_getSystemViewHolder(context: Context, controller: UIElementController): ChatElementViewHolder {
        // Passing a clone means a view that changes its config leaves systemMessageConfig
        // untouched for later holders. The clone must be a SystemMessageConfig, or the cast
        // throws.
        return DividedSystemMessageViewHolder(overrideFactory.create(context,systemMessageConfig.clone() as SystemMessageConfig), controller)
    }

    interface SystemFactory {

        fun create(context: Context, systemMessageConfig: SystemMessageConfig): SystemMessageAdapter {
            return DividedSystemMessageView(context).apply {
                uiConfig = systemMessageConfig
            }
        }

        class Defaults: SystemFactory
    }
}
