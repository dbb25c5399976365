package com.daldario.cloud.ui.components

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import com.daldario.cloud.core.utils.DispatchContinuation
import com.daldario.cloud.core.utils.Notifiable
import com.daldario.cloud.core.utils.data.DataManager
import com.daldario.cloud.core.utils.network.HttpRequest
import com.daldario.cloud.ui.structure.CmpEvent
import com.daldario.cloud.ui.views.ChatbarCmpAdapter

/**
 * Represents a chatbar component in the UI.
 *
 * Note: This is now deprecated and will be removed in a future release.
 * 
 * @property context The context in which the component is used.
 * @property chatBarViewProvider The view provider for the chatbar component.
 */
@Deprecated("Will be removed in a future release")
class ChatbarComponent(val context: Context, private val chatBarViewProvider: ChatbarViewProvider) : ChatbarCmpAdapter {

    /**
     * Interface for providing the view for the chatbar component.
     */
    interface ChatbarViewProvider : ChatbarCmpAdapter {
        /**
         * Updates the data for the chatbar view.
         * @param chatBarData The data to update.
         */
        fun updateData(chatBarData: ChatbarData) { }

        /**
         * Default implementation with no-op behavior.
         */
        class Defaults : ChatbarViewProvider
    }

    /**
     * Updates the data for the chatbar component.
     *
     * If an agent image URL is set, the image is downloaded and passed to the view provider
     * as a separate update once available.
     *
     * @param data The updated data for the chatbar component.
     */
    override fun update(data: ChatbarData) {
        // A null or empty URL starts no download, so only the immediate update below reaches the
        // provider.
        data.agentImageUrl?.takeIf { it.isNotEmpty() }?.let { url ->
            DataManager.instance.downloadImage(HttpRequest(url, url, isCacheable = true)) { imageResponse ->
                val tempData = ChatbarData()

                if (imageResponse?.data != null) {
                    tempData.agentDrawable =
                        BitmapDrawable(context.resources, imageResponse.data)
                } else if (imageResponse?.error != null) {
                    Log.e("Chatbar", "image download error")
                }

                // Runs on success and on failure alike, so the provider always gets a second call
                // once the download finishes.
                chatBarViewProvider.updateData(tempData)
            }
        }

        // Runs without waiting for the download, so the provider sees the text and callbacks first
        // and the drawable in a later call.
        chatBarViewProvider.updateData(data)
    }

    /**
     * Clears the data and resets the state of the chatbar.
     */
    override fun clear() {
        chatBarViewProvider.clear()
    }

    /**
     * Configures the agent component of the chatbar with the provided configuration.
     *
     * @param config The configuration for the agent component.
     */
    override fun configAgentCmp(config: ChatbarUnitConfig) {
        chatBarViewProvider.configAgentCmp(config)
    }

    /**
     * Configures the end component of the chatbar unit.
     *
     * @param config The configuration for the chatbar unit.
     */
    override fun configEndCmp(config: ChatbarUnitConfig) {
        chatBarViewProvider.configEndCmp(config)
    }

    /**
     * Enables or disables the chatbar component.
     *
     * @param enable `true` to enable the chatbar component, `false` to disable it.
     */
    override fun enable(enable: Boolean) {
        chatBarViewProvider.enable(enable)
    }

    /**
     * From here on every member forwards to the provider, and this class keeps no state of its
     * own.
     */
    override var cmpElevation: Float?
        get() = chatBarViewProvider.cmpElevation
        set(value) { chatBarViewProvider.cmpElevation = value }

    override var noticeDispatcher: DispatchContinuation?
        get() = chatBarViewProvider.noticeDispatcher
        set(value) { chatBarViewProvider.noticeDispatcher = value }

    override val notifier: Notifiable?
        get() = chatBarViewProvider.notifier

    override var positionInChat: Int
        get() = chatBarViewProvider.positionInChat
        set(value) { chatBarViewProvider.positionInChat = value }

    override var userTranscriptImage: Drawable?
        get() = chatBarViewProvider.userTranscriptImage
        set(value) { chatBarViewProvider.userTranscriptImage = value }

    override val view: View?
        get() = chatBarViewProvider.view

    override fun gravity(gravity: Int) {
        chatBarViewProvider.gravity(gravity)
    }

    override fun layoutGravity(gravity: Int) {
        chatBarViewProvider.layoutGravity(gravity)
    }

    override fun pause() {
        chatBarViewProvider.pause()
    }

    override fun setBackground(background: Drawable?) {
        chatBarViewProvider.setBackground(background)
    }

    override fun setListener(listener: ((tag: String, event: CmpEvent) -> Unit)?) {
        chatBarViewProvider.setListener(listener)
    }

    override fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        chatBarViewProvider.setMargin(left, top, right, bottom)
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        chatBarViewProvider.setPadding(left, top, right, bottom)
    }

}
