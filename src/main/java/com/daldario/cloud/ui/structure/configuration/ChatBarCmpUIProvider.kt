/*
 * Builds the chat bar component: overrideFactory creates a ChatbarViewProvider, create passes it
 * through the inherited configure, and getChatBarComponent wraps the result in a ChatbarComponent.
 * The init block stores baseConfig, the default styling for the adapter, covering the elevated
 * background, agent and end unit gravity, transcript image, padding, gravity and elevation.
 * uiConfig starts from the feature defaults for the chat bar and for end live chat support.
 */
package com.daldario.cloud.ui.structure.configuration

import android.content.Context
import android.view.Gravity

import androidx.core.content.ContextCompat

import com.daldario.cloud.core.utils.getPx
import com.daldario.cloud.ui.R
import com.daldario.cloud.ui.components.ChatbarComponent
import com.daldario.cloud.ui.components.ChatbarUnitConfig
import com.daldario.cloud.ui.views.ChatbarCmpAdapter
import com.daldario.cloud.ui.views.ChatbarViewImp

@Deprecated(message = "Will be removed in future release")
class ChatBarCmpUIProvider(context: Context) : UIProvider<ChatBarCmpUIProvider.ChatBarFactory, ChatbarCmpAdapter, Unit>() {

    /**
     * Both flags are read from UiConfigurations feature defaults once, at construction, and later
     * changes to those defaults do not update this instance.
     */
    var uiConfig: ChatbarCmpConfig = ChatbarCmpConfig(UiConfigurations.FeaturesDefaults.isEnabled("chatbar"))
        .apply {
            setEndLiveChatSupport(UiConfigurations.FeaturesDefaults.isEnabled("endLiveChatSupport"))
        }

    init {
        baseConfig = { adapter ->
            adapter.apply {
                // mutate() gives this drawable its own state, so changes to it do not alter other
                // drawables loaded from the same resource.
                setBackground(ContextCompat.getDrawable(context, R.drawable.layout_elevated_background)?.mutate())
                configAgentCmp(ChatbarUnitConfig().apply {
                    drawableConfig.apply {
                        compoundDrawablesPadding = getPx(8)
                    }
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                })

                configEndCmp(ChatbarUnitConfig().apply {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                })

                userTranscriptImage = ContextCompat.getDrawable(context, R.drawable.email)?.mutate()
                // These values are passed as given, without going through getPx as the compound
                // padding and elevation do.
                setPadding(16, 9, 16, 14)
                gravity(Gravity.TOP)
                cmpElevation = getPx(4).toFloat()
            }
        }
    }

    override var overrideFactory: ChatBarFactory = ChatBarFactory.Default()

    @JvmName("internal_getChatBarComponent")
    internal fun getChatBarComponent(context: Context): ChatbarComponent {
        return ChatbarComponent(context, create(context))
    }

    internal fun create(context: Context): ChatbarComponent.ChatbarViewProvider {
        return overrideFactory.create(context).apply {
            // Applies this provider's configuration to the new view provider before it is
            // returned.
            configure(this)
        }
    }

    interface ChatBarFactory {
        /**
         * The default body delegates to Default, so a custom factory that does not override create
         * still builds a ChatbarViewImp.
         */
        fun create(context: Context): ChatbarComponent.ChatbarViewProvider {
            return Default().create(context)
        }

        class Default : ChatBarFactory {
            override fun create(context: Context): ChatbarComponent.ChatbarViewProvider {
                return ChatbarViewImp(context)
            }
        }
    }
}
